/*
 * Handles the message sent after a robot is bound. It stores the bound robot id in
 * SPEngine.robotInfo and posts event_key_update_robot_bind when ParserManager flushes
 * notifications on the main thread.
 */
package com.dralevo.robot.parse

import com.talrera.common.xmpp.packet.Message
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.util.ChatUtil
import com.dralevo.robot.util.SPEngine
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 机器人绑定后消息
 */
class RobotBindParser : ParserManager.IMessageParse {

    override fun needParse(message : Message) : Boolean {
        // Unlike the other status parsers, this filter accepts only messages of type system, not
        // chat.
        if (Message.Type.system == message.type && !message.body.isNullOrEmpty()) {
            val jsonObject : JSONObject = ChatUtil.getJSONObject(message.body)
            val sendType : Int = Integer.parseInt(jsonObject.optString("send_type"))
            val msgType : Int = Integer.parseInt(jsonObject.optString("msg_type"))
            if (sendType == Constants.SEND_TYPE_SYSTEM && msgType == Constants.SYSTEM_MSG_ROBOT_BIND) {
                return true
            }
        }
        return false
    }

    override fun parseMessage(message : Message) : Boolean {
        return parseBody(message.body)
    }

    override fun parseBody(body : String) : Boolean {
        // Overwrites robotId unconditionally; the line-status and play-message parsers compare
        // each incoming robot_id against this value.
        val robotId : String = ChatUtil.getJSONObject(body).optString("robot_id")
        SPEngine.robotInfo.robotId = robotId
        return true
    }

    override fun notifyParseResult() {
        EventBus.getDefault().post(EventEntity("event_key_update_robot_bind", null))
    }
}
