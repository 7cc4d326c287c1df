/*
 * Tracks whether the robot is playing. Chat messages whose send_type and msg_type mark a
 * play-message update set SPEngine.robotInfo.playingStatus, and ParserManager then posts
 * update_play_message through notifyParseResult on the main thread.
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
 * 机器人播放状态消息
 */
class PlayMessageInfoParser : ParserManager.IMessageParse {

    override fun needParse(message : Message) : Boolean {
        if (Message.Type.chat == message.type && !message.body.isNullOrEmpty()) {
            val jsonObject : JSONObject = ChatUtil.getJSONObject(message.body)
            val sendType : Int = Integer.parseInt(jsonObject.optString("send_type"))
            val msgType : Int = Integer.parseInt(jsonObject.optString("msg_type"))
            if (sendType == Constants.SEND_TYPE_SYSTEM && msgType == Constants.SYSTEM_MSG_PLAY_MESSAGE) {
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
        // Only a message for the stored robotId with a non-empty message changes playingStatus: 1
        // sets it true and any other integer sets it false, while a non-numeric value throws into
        // ParserManager.run.
        if (messagePlayInfoEntity.robot_id.isNotEmpty()) {
            if (messagePlayInfoEntity.robot_id == SPEngine.robotInfo.robotId) {
                if (messagePlayInfoEntity.message.isNotEmpty()) {
                    SPEngine.robotInfo.playingStatus = Integer.parseInt(messagePlayInfoEntity.message) == 1
                }
            }
        }
        // Returns true even when nothing changed, so every matching message still queues the
        // update_play_message notification.
        return true
    }

    override fun notifyParseResult() {
        EventBus.getDefault().post(EventEntity("update_play_message", null))
    }
}
