/*
 * Applies system-sent text to an audio chat entry. Matching chat messages are read as a PushBean,
 * and their groupId, mid and message are passed to ChatManager.updateAudioText; new_message is
 * posted on the main thread afterwards.
 */
package com.dralevo.robot.parse

import com.talrera.common.xmpp.packet.Message
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.entity.PushBean
import com.dralevo.robot.manager.ChatManager
import com.dralevo.robot.net.JsonParse
import com.dralevo.robot.util.ChatUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 发送音频解析
 */
class SystemAudioParser : ParserManager.IMessageParse {
    /**
     * Carries the message's groupId from parseMessage into parseBody, so parseMessage must set it
     * before parseBody runs. parseBody clears it after use, so a direct parseBody call sees
     * whatever value is left.
     */
    private var groupId : String = ""
    override fun needParse(message : Message) : Boolean {
        if (Message.Type.chat == message.type && !message.body.isNullOrEmpty()) {
            val jsonObject : JSONObject = ChatUtil.getJSONObject(message.body)
            val sendType : Int = Integer.parseInt(jsonObject.optString("send_type"))
            val msgType : Int = Integer.parseInt(jsonObject.optString("msg_type"))
            if (sendType == Constants.SEND_TYPE_SYSTEM && msgType == Constants.SYSTEM_MSG_PARSE) {
                return true
            }
        }
        return false
    }

    override fun parseMessage(message : Message) : Boolean {
        groupId = message.groupId
        val body : String = message.body
        return parseBody(body)
    }

    override fun parseBody(body : String) : Boolean {
        val bean : PushBean = JsonParse.getObject(body, PushBean::class.java)
        ChatManager.updateAudioText(groupId, bean.mid, bean.message)
        groupId = ""
        return true
    }

    override fun notifyParseResult() {
        EventBus.getDefault().post(EventEntity("new_message", null))
    }
}
