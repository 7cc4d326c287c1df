/*
 * Turns incoming audio chat packets into ChatMessage entries for ChatManager. needParse accepts
 * chat packets whose JSON carries the chat send_type and the audio msg_type. parseMessage starts a
 * ChatMessage with the packet's group id and time, parseBody fills it from the body and adds it to
 * ChatManager, and notifyParseResult refreshes listeners and drops the pending message. Because
 * the chatMessage field links these steps, parseMessage has to run before parseBody for the same
 * packet.
 */
package com.dralevo.robot.parse

import com.talrera.common.xmpp.packet.Message
import com.dralevo.robot.entity.AudioContent
import com.dralevo.robot.entity.AudioMessageBean
import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.manager.ChatManager
import com.dralevo.robot.net.JsonParse
import com.dralevo.robot.util.ChatUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

class ChatAudioParser : ParserManager.IMessageParse {

    @Throws(JSONException::class)
    override fun needParse(message: Message): Boolean {
        var needParse = false

        if (Message.Type.chat == message.type) {
            val body = message.body

            if (!body.isNullOrEmpty()) {
                val jsonObject = ChatUtil.getJSONObject(body)
                // A missing send_type or msg_type yields an empty string here, and toInt then
                // throws NumberFormatException.
                val sendType = jsonObject.optString("send_type").toInt()
                val msgType = jsonObject.optString("msg_type").toInt()
                if (sendType == Constants.SEND_TYPE_CHAT) {
                    if (msgType == Constants.MESSAGE_TYPE_AUDIO) {
                        needParse = true
                    }
                }
            }
        }
        return needParse
    }

    /**
     * The pending message shared by parseMessage, parseBody and notifyParseResult; it is null
     * before the first parse and after each notify.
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
        // If parseBody is called directly, or after notifyParseResult has reset the field, there
        // is nothing to fill and false is returned.
        if (chatMessage != null) {
            val rentity = JsonParse.getObject(body, AudioMessageBean::class.java)
            // The URL and duration go into a separate AudioContent attached as contentObj, while
            // the body's message text is still copied into content.
            val audioContent = AudioContent()
            audioContent.audio_url = rentity.audio_url
            audioContent.audio_duration = rentity.audio_duration
            chatMessage.msgId = rentity.mid
            chatMessage.nick = rentity.creator_nick_name
            chatMessage.sendType = rentity.send_type
            chatMessage.messageType = Constants.MESSAGE_TYPE_AUDIO
            chatMessage.avatar = rentity.creator_avatar_address
            chatMessage.uid = rentity.creator_id
            chatMessage.content = rentity.message
            chatMessage.sendTime = rentity.send_time
            chatMessage.contentObj = audioContent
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
        // Resetting the field means a later direct parseBody call cannot fill and add the already
        // delivered message a second time.
        chatMessage = null
    }

}
