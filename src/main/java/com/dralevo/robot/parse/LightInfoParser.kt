/*
 * Applies light on/off reports sent as system chat messages. needParse picks out the system
 * send_type together with the light msg_type, parseBody stores the new state on the saved robot
 * info if the report is about that robot, and notifyParseResult posts an "update_light" event.
 * Nothing is stored on the parser itself.
 */
package com.dralevo.robot.parse

import com.talrera.common.xmpp.packet.Message
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.entity.MessagePlayInfoEntity
import com.dralevo.robot.net.JsonParse
import com.dralevo.robot.util.ChatUtil
import com.dralevo.robot.util.SPEngine
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

class LightInfoParser : ParserManager.IMessageParse {

    @Throws(JSONException::class)
    override fun needParse(message: Message): Boolean {
        var needParse = false
        if (Message.Type.chat == message.type) {
            val body = message.body
            if (!body.isNullOrEmpty()) {
                val jsonObject = ChatUtil.getJSONObject(body)
                // optString returns an empty string for a missing key, and toInt then throws
                // NumberFormatException.
                val sendType = jsonObject.optString("send_type").toInt()
                val msgType = jsonObject.optString("msg_type").toInt()
                if (sendType == Constants.SEND_TYPE_SYSTEM) {
                    if (msgType == Constants.SYSTEM_MSG_LIGHT) {
                        needParse = true
                    }
                }
            }
        }
        return needParse
    }

    override fun parseMessage(message: Message): Boolean {
        return parseBody(message.body)
    }

    override fun parseBody(body: String): Boolean {
        val rentity = JsonParse.getObject(body, MessagePlayInfoEntity::class.java)
        // Reports with an empty robot_id or a different robot id are skipped; the method still
        // returns true.
        if (rentity.robot_id.isNotEmpty() && (rentity.robot_id == SPEngine.robotInfo.robotId)) {
            if (rentity.message.isNotEmpty()) {
                // For example, "1" turns lightStatus on, and "0" or any other integer turns it
                // off; an empty message leaves it unchanged, and text that is not a number throws
                // NumberFormatException.
                SPEngine.robotInfo.lightStatus =rentity.message.toInt() == 1
            }
        }
        return true
    }

    override fun notifyParseResult() {
        EventBus.getDefault().post(EventEntity("update_light", null))
    }
}
