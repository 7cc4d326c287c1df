/*
 * Starts a 10-second failure timer for each outgoing message id, unless the message is already
 * marked failed. If nothing cancels the timer, it builds an error-type Message carrying that msgId
 * and passes it to ChatManager.parseMessage, then drops its own map entry. closeCheckTimer cancels
 * one timer by id, and clearAll disposes every pending timer.
 */
package com.dralevo.robot.manager

import com.talrera.common.xmpp.packet.Message
import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.subscribeOnIO
import com.dralevo.robot.util.SPEngine
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.HashMap
import java.util.concurrent.TimeUnit

class SendMsgStateManager {

    /**
     * Holds pending timers keyed by msgId; an entry lives only until its timer fires,
     * closeCheckTimer removes it, or clearAll runs.
     */
    private val sendChatMap = HashMap<String, Disposable>()

    // 消息未发送成功时，10 秒后按发送失败处理
    fun checkMessageStateTime(chatMessage: ChatMessage) {
        if (chatMessage.transState != Constants.STATE_MSG_FAILED) {
            val failureTimer = Observable.timer(10, TimeUnit.SECONDS)
                    .subscribeOnIO()
                    .map {
                        // The error message is built only after the delay, and only if the timer
                        // was not disposed first.
                        val message = Message()
                        message.type = Message.Type.error
                        message.newsId = chatMessage.msgId
                        // The error is addressed to the current user's IM id.
                        message.from = "mk"
                        message.to = SPEngine.userInfo.imUserId
                        ChatManager.parseMessage(message)
                    }
                    .observeOnUI()
                    .subscribe {
                        // Once fired, the timer removes its own entry, so a later closeCheckTimer
                        // for this id does nothing.
                        if (sendChatMap.containsKey(chatMessage.msgId)) {
                            val disposable = sendChatMap[chatMessage.msgId]
                            if (disposable != null && !disposable.isDisposed) {
                                disposable.dispose()
                            }
                            sendChatMap.remove(chatMessage.msgId)
                        }
                    }

            // Stored right after subscribing; the 10-second delay means the entry is present
            // before the callback looks for it.
            sendChatMap[chatMessage.msgId] = failureTimer
        }
    }

    /**
     * Disposing before the 10 seconds end stops the error message from being produced; an unknown
     * id does nothing.
     */
    fun closeCheckTimer(msgId: String) {
        if (sendChatMap.containsKey(msgId)) {
            val disposable = sendChatMap[msgId]
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
            sendChatMap.remove(msgId)
        }
    }

    //回收资源
    fun clearAll() {
        for (key in sendChatMap.keys) {
            val disposable = sendChatMap[key]
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
        // The map is cleared after the loop, because removing entries while iterating over keys
        // would throw ConcurrentModificationException.
        sendChatMap.clear()
    }
}
