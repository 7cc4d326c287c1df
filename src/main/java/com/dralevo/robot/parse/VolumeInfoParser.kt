/*
 * Applies volume changes pushed as system chat messages. needParse accepts a chat message only
 * when its JSON send_type is the system type and its msg_type is the sound type. parseBody stores
 * the message text, as an integer, in SPEngine.robotInfo.volumeSize for the matching robot.
 * notifyParseResult posts "update_volume" on the default EventBus.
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

class VolumeInfoParser : ParserManager.IMessageParse {

    override fun needParse(message: Message): Boolean {
        var result = false

        if (Message.Type.chat == message.type && !message.body.isNullOrEmpty()) {
            val json = ChatUtil.getJSONObject(message.body)
            val sendType = Integer.parseInt(json.optString("send_type"))
            val msgType = Integer.parseInt(json.optString("msg_type"))
            if (sendType == Constants.SEND_TYPE_SYSTEM && msgType == Constants.SYSTEM_MSG_SOUND) {//设置音量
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

        // All three checks must pass: a non-empty id, an id equal to the stored robot id, and a
        // non-empty message.
        if (info.robot_id.isNotEmpty() && info.robot_id == SPEngine.robotInfo.robotId && info.message.isNotEmpty()) {
            // The message text is the volume itself; for example "30" sets volumeSize to 30, while
            // a non-numeric text makes parseInt throw.
            SPEngine.robotInfo.volumeSize = Integer.parseInt(info.message)
        }
        return true
    }

    override fun notifyParseResult() {
        EventBus.getDefault().post(EventEntity("update_volume", null))
    }
}
