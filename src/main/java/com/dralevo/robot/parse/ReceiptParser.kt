/*
 * Treats an empty-bodied chat or system message as a delivery receipt. It marks the stored message
 * with the same newsId as sent successfully, then posts new_message on the main thread once
 * ParserManager flushes notifications.
 */
package com.dralevo.robot.parse

import com.talrera.common.xmpp.packet.Message
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.manager.ChatManager
import org.greenrobot.eventbus.EventBus

/**
 * 消息接收回执
 */
class ReceiptParser : ParserManager.IMessageParse {

    override fun needParse(message : Message) : Boolean {
        // Null and empty bodies both match.
        return (Message.Type.chat == message.type || Message.Type.system == message.type) && message.body.isNullOrEmpty()
    }

    override fun parseMessage(message : Message) : Boolean {
        ChatManager.updateMessageState(message.newsId, Constants.STATE_MSG_SUCCESS)
        return true
    }

    override fun notifyParseResult() {
        EventBus.getDefault().post(EventEntity("new_message", null))
    }

    override fun parseBody(body : String) : Boolean {
        return false
    }
}
