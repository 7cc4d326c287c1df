/*
 * Handles system online-status messages for a robot. needParse picks chat messages whose JSON
 * send_type and msg_type mark a line-status update. parseBody writes the online flag and robot id
 * into SPEngine.robotInfo. notifyParseResult, which ParserManager runs later on the main thread,
 * announces the change over EventBus.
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
import org.json.JSONObject

/**
 * 机器人在线状态消息
 */
class LineStatusParser : ParserManager.IMessageParse {

    override fun needParse(message : Message) : Boolean {
        if (Message.Type.chat == message.type && !message.body.isNullOrEmpty()) {
            val jsonObject : JSONObject = ChatUtil.getJSONObject(message.body)
            // If send_type or msg_type is missing or not numeric, parseInt throws;
            // ParserManager.run catches the exception and skips this message for every parser.
            val sendType : Int = Integer.parseInt(jsonObject.optString("send_type"))
            val msgType : Int = Integer.parseInt(jsonObject.optString("msg_type"))
            if (sendType == Constants.SEND_TYPE_SYSTEM && msgType == Constants.SYSTEM_MSG_LINE) {
                return true

            }
        }
        return false
    }

    override fun parseMessage(message : Message) : Boolean {
        return parseBody(message.body)
    }

    override fun parseBody(body : String) : Boolean {
        val messagePlayInfoEntity : MessagePlayInfoEntity = JsonParse.getObject(body, MessagePlayInfoEntity::class.java)
        // A message carrying the stored robotId only refreshes deviceOnline; any other id replaces
        // robotId and sets isOtherRobot. For example, stored A and incoming B with message 0 gives
        // robotId B, deviceOnline false and isOtherRobot true. An empty robot_id changes nothing
        // but still returns true.
        if (messagePlayInfoEntity.robot_id.isNotEmpty()) {
            if (messagePlayInfoEntity.robot_id == SPEngine.robotInfo.robotId) {
                SPEngine.robotInfo.deviceOnline = Integer.parseInt(messagePlayInfoEntity.message) == 1
                SPEngine.robotInfo.isOtherRobot = false
            } else {
                SPEngine.robotInfo.robotId = messagePlayInfoEntity.robot_id
                SPEngine.robotInfo.deviceOnline = Integer.parseInt(messagePlayInfoEntity.message) == 1
                SPEngine.robotInfo.isOtherRobot = true
            }
        }
        return true
    }

    override fun notifyParseResult() {
        // isOtherRobot is read at notify time, so it reflects the last line-status message parsed
        // before this notify.
        if (SPEngine.robotInfo.isOtherRobot) {
            EventBus.getDefault().post(EventEntity("update_robots", null))
        }
        EventBus.getDefault().post(EventEntity("update_line", null))
    }
}
