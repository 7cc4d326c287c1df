/*
 * Applies robot renames pushed as system chat messages. needParse accepts only chat messages whose
 * JSON body has the system send_type and the name message type. parseBody then stores the entity's
 * message text as the robot name in SPEngine.robotInfo, but only when robot_id equals the stored
 * id. notifyParseResult posts an "update_name" EventEntity on the default EventBus.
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

class UpdateNameParser : ParserManager.IMessageParse {

    override fun needParse(message: Message): Boolean {
        var result = false

        if (Message.Type.chat == message.type && !message.body.isNullOrEmpty()) {
            val json = ChatUtil.getJSONObject(message.body)
            // Integer.parseInt throws NumberFormatException on a non-numeric value, so a chat body
            // without numeric send_type and msg_type fails here instead of returning false.
            val sendType = Integer.parseInt(json.optString("send_type"))
            val msgType = Integer.parseInt(json.optString("msg_type"))
            if (sendType == Constants.SEND_TYPE_SYSTEM && msgType == Constants.SYSTEM_MSG_NAME) {
                result = true
            }
        }
        return result
    }

    override fun parseMessage(message: Message): Boolean {
        return parseBody(message.body)
    }

    override fun parseBody(body: String): Boolean {
        val info = JsonParse.getObject(body, MessagePlayInfoEntity::class.java)

        // An empty robot_id never applies, and neither does an id for another robot; either way
        // the method still returns true.
        if (info.robot_id.isNotEmpty() && info.robot_id == SPEngine.robotInfo.robotId) {
            SPEngine.robotInfo.robotId = info.robot_id
            SPEngine.robotInfo.robotName = info.message
        }
        return true
    }

    override fun notifyParseResult() {
        EventBus.getDefault().post(EventEntity("update_name", null))
    }
}
