/*
 * Handles system chat messages that report battery level: needParse selects them by send_type and
 * msg_type, parseBody stores the reported value on the saved robot info, and notifyParseResult
 * posts an "update_battery" event on EventBus. The parser keeps no state of its own between calls.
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

class BatteryInfoParser : ParserManager.IMessageParse {

    @Throws(JSONException::class)
    override fun needParse(message: Message): Boolean {
        var needParse = false
        if (Message.Type.chat == message.type) {
            val body = message.body
            if (!body.isNullOrEmpty()) {
                val jsonObject = ChatUtil.getJSONObject(body)
                // optString returns an empty string for a missing key, so a body without send_type
                // or msg_type makes toInt throw NumberFormatException rather than return false.
                val sendType = jsonObject.optString("send_type").toInt()
                val msgType = jsonObject.optString("msg_type").toInt()
                if (sendType == Constants.SEND_TYPE_SYSTEM) {
                    if (msgType == Constants.SYSTEM_MSG_ELECTRIC) {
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
        // A report is applied only to the currently saved robot; an empty or different robot_id
        // leaves currentBattery untouched, but true is still returned and the event is still
        // posted.
        if (rentity.robot_id.isNotEmpty() && (rentity.robot_id == SPEngine.robotInfo.robotId)) {
            SPEngine.robotInfo.currentBattery = rentity.message
        }
        return true
    }

    override fun notifyParseResult() {
        EventBus.getDefault().post(EventEntity("update_battery", null))
    }

}
