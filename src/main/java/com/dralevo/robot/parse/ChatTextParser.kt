/*
 * Builds ChatManager entries from incoming text chat packets. needParse accepts chat packets with
 * the chat send_type and the text msg_type. parseMessage creates a ChatMessage holding the
 * packet's group id and time, parseBody completes it from the JSON body and adds it, and
 * notifyParseResult refreshes the list, posts "new_message" and clears the pending message. The
 * chatMessage field carries the message between these calls.
 */
package com.dralevo.robot.parse

import com.talrera.common.xmpp.packet.Message
import com.dralevo.robot.entity.AudioMessageBean
import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.manager.ChatManager
import com.dralevo.robot.net.JsonParse
import com.dralevo.robot.util.ChatUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

class ChatTextParser : ParserManager.IMessageParse {

    @Throws(JSONException::class)
    override fun needParse(message: Message): Boolean {
        var needParse = false

        if (Message.Type.chat == message.type) {
            val body = message.body

            if (!body.isNullOrEmpty()) {
                val jsonObject = ChatUtil.getJSONObject(body)
                // An absent key becomes an empty string through optString, which toInt rejects
                // with NumberFormatException.
                val sendType = jsonObject.optString("send_type").toInt()
                val msgType = jsonObject.optString("msg_type").toInt()
                if (sendType == Constants.SEND_TYPE_CHAT) {
                    if (msgType == Constants.MESSAGE_TYPE_TEXT) {
                        needParse = true
                    }
                }
            }
        }
        return needParse
    }

    /**
     * Set by parseMessage and set back to null by notifyParseResult, so it is non-null only while
     * one packet is in progress.
     */
    var chatMessage: ChatMessage? = null

    override fun parseMessage(message: Message): Boolean {
        chatMessage = ChatMessage()
        chatMessage!!.sessionId = message.groupId
        chatMessage!!.createTime = message.time.toLong()
        return parseBody(message.body)
    }

    override fun parseBody(body: String): Boolean {
        val chatMessage = this.chatMessage
        var result = true
        // Without a preceding parseMessage there is no session id or creation time to build on, so
        // the body is not parsed and false is returned.
        if (chatMessage != null) {
            // Only fields shared with audio packets are read from the bean; no contentObj is set,
            // and the text itself goes into content.
            val rentity = JsonParse.getObject(body, AudioMessageBean::class.java)
            chatMessage.msgId = rentity.mid
            chatMessage.nick = rentity.creator_nick_name
            chatMessage.sendType = rentity.send_type
            chatMessage.messageType = Constants.MESSAGE_TYPE_TEXT
            chatMessage.avatar = rentity.creator_avatar_address
            chatMessage.uid = rentity.creator_id
            chatMessage.content = rentity.message
            chatMessage.sendTime = rentity.send_time
            chatMessage.direct = Constants.DIRECT_IN
            ChatManager.addNewMessage(chatMessage)
        } else {
            result = false
        }
        return result
    }

    override fun notifyParseResult() {
        ChatManager.postDataSetChanged()
        EventBus.getDefault().post(EventEntity("new_message", null))
        chatMessage = null
    }

}
