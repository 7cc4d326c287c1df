/*
 * Turns family membership system messages into system entries in the chat, and reacts when the
 * current user is removed. needParse records whether the packet is a removal and accepts system
 * messages in the add-to-remove range; parseMessage saves the group id for parseBody, which adds a
 * system ChatMessage and queues whether this user was kicked out. notifyParseResult then acts on
 * everything queued since the last notify: it clears the robot and returns to RobotListActivity if
 * any entry says kicked out, and otherwise refreshes the chat. needParse has to run before
 * parseMessage for the same packet.
 */
package com.dralevo.robot.parse

import android.content.Intent
import com.talrera.common.xmpp.packet.Message
import com.dralevo.robot.ActivityTack
import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.entity.MessagePlayInfoEntity
import com.dralevo.robot.manager.ChatManager
import com.dralevo.robot.net.JsonParse
import com.dralevo.robot.ui.bindDevice.RobotListActivity
import com.dralevo.robot.util.ChatUtil
import com.dralevo.robot.util.SPEngine
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

class FamilyMemberParser : ParserManager.IMessageParse {

    @Throws(JSONException::class)
    override fun needParse(message: Message): Boolean {
        var needParse = false
        if (Message.Type.chat == message.type) {
            val body = message.body
            if (!body.isNullOrEmpty()) {
                val jsonObject = ChatUtil.getJSONObject(body)
                val sendType = jsonObject.optString("send_type").toInt()
                val msgType = jsonObject.optString("msg_type").toInt()
                //使用成员被移除消息，判断当前是否被移除
                isKickOut = msgType == Constants.SYSTEM_MSG_REMOVE
                if (sendType == Constants.SEND_TYPE_SYSTEM) {
                    // The range includes both ends, so add, remove and every msg_type between them
                    // are accepted.
                    if (Constants.SYSTEM_MSG_ADD <= msgType && Constants.SYSTEM_MSG_REMOVE >= msgType) {
                        needParse = true
                    }
                }
            }
        }
        return needParse
    }

    /**
     * Set by parseMessage and reset by parseBody; a direct parseBody call therefore builds a
     * message with an empty session id.
     */
    private var groupId: String = ""
    private var isKickOut = false
    /**
     * Holds one flag per parsed membership message until notifyParseResult reads and clears it;
     * access is synchronized on the parser.
     */
    private val list = ArrayList<Boolean>()

    override fun parseMessage(message: Message): Boolean {
        groupId = message.groupId
        return parseBody(message.body)
    }

    override fun parseBody(body: String): Boolean {
        val rentity = JsonParse.getObject(body, MessagePlayInfoEntity::class.java)
        if (rentity.message.isNotEmpty()) {
            val chatMessage = ChatMessage()
            chatMessage.msgId = ChatUtil.createMsgId()
            chatMessage.sessionId = groupId
            chatMessage.createTime = System.currentTimeMillis()
            chatMessage.messageType = Constants.MESSAGE_TYPE_SYSTEM
            chatMessage.content = rentity.message
            synchronized(this@FamilyMemberParser) {
                // For example, a removal packet whose target_id matches the logged-in user id adds
                // true, while a removal of someone else or any add message adds false.
                list.add(isKickOut && (rentity.target_id == SPEngine.userInfo.userId))
            }
            ChatManager.addNewMessage(chatMessage)
        }
        // Both values are reset even for an empty message, so state from one packet cannot leak
        // into the next.
        isKickOut = false
        groupId = ""
        return true
    }

    override fun notifyParseResult() {
        synchronized(this@FamilyMemberParser) {
            // A single removal of this user wins over all other queued messages, and the normal
            // refresh is then skipped.
            if (list.contains(true)) {
                // 当前用户被移出家庭：清除机器人信息并回到机器人列表
                SPEngine.robotInfo.clear()
                val currentActivity = ActivityTack.getLastActivity()
                currentActivity.startActivity(Intent(currentActivity, RobotListActivity::class.java))
                ActivityTack.finishAllBut(arrayListOf("javaClass"))
            } else {
                ChatManager.postDataSetChanged()
                EventBus.getDefault().post(EventEntity("new_message", null))
            }
            // Clearing inside the lock starts a new batch for the next round of parses.
            list.clear()
        }
    }
}
