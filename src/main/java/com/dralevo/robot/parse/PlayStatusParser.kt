/*
 * Matches chat messages whose send_type and msg_type mark a system play-status update. Once
 * ParserManager calls notifyParseResult on the main thread, it posts update_play over EventBus;
 * parsing here writes no robot state.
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
class PlayStatusParser : ParserManager.IMessageParse {

    override fun needParse(message : Message) : Boolean {
        if (Message.Type.chat == message.type && !message.body.isNullOrEmpty()) {
            val jsonObject : JSONObject = ChatUtil.getJSONObject(message.body)
            // A missing or non-numeric field throws here, and ParserManager.run then drops the
            // message for all parsers.
            val sendType : Int = Integer.parseInt(jsonObject.optString("send_type"))
            val msgType : Int = Integer.parseInt(jsonObject.optString("msg_type"))
            if (sendType == Constants.SEND_TYPE_SYSTEM && msgType == Constants.SYSTEM_MSG_PLAY) {
                return true
            }
        }
        return false
    }

    /**
     * Succeeds without reading the body, so every matching message adds this parser to the pending
     * notifications.
     */
    override fun parseMessage(message : Message) : Boolean {
        return true
    }

    override fun parseBody(body : String) : Boolean {
        val messagePlayInfoEntity : MessagePlayInfoEntity = JsonParse.getObject(body, MessagePlayInfoEntity::class.java)
        if (messagePlayInfoEntity.robot_id.isNotEmpty()) {
            if (messagePlayInfoEntity.robot_id == SPEngine.robotInfo.robotId) {

            }
        }
        return false
    }

    override fun notifyParseResult() {
        EventBus.getDefault().post(EventEntity("update_play", null))
    }
}
