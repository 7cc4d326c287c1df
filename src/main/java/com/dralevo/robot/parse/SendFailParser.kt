/*
 * Marks an outgoing message as failed when an error-type message comes back addressed to the
 * current user. It then posts new_message once ParserManager flushes notifications on the main
 * thread.
 */
package com.dralevo.robot.parse

import com.talrera.common.xmpp.packet.Message
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.manager.ChatManager
import com.dralevo.robot.util.ChatUtil
import com.dralevo.robot.util.SPEngine
import org.greenrobot.eventbus.EventBus

/**
 * 消息发送失败
 */
class SendFailParser : ParserManager.IMessageParse {

    override fun needParse(message : Message) : Boolean {
        // message.to is passed through ChatUtil.getWithoutMK before it is compared with the
        // logged-in imUserId.
        return (Message.Type.error == message.type) && SPEngine.getSPEngine().userInfo.imUserId == ChatUtil.getWithoutMK(message.to)
    }

    override fun parseMessage(message : Message) : Boolean {
        ChatManager.updateMessageState(message.newsId, Constants.STATE_MSG_FAILED)
        return true
    }

    override fun notifyParseResult() {
        EventBus.getDefault().post(EventEntity("new_message", null))
    }

    override fun parseBody(body : String) : Boolean {
        return false
    }
}
