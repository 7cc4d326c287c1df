/*
 * Routes incoming XMPP messages to a fixed set of parsers on one background thread and batches
 * their notifications onto the main thread. parseMessage enqueues a message, and the worker thread
 * started in init takes each one, lets every matching parser parse it and records the successful
 * parsers in notifyList. Once the queue drains, a what=1 message on the main-looper handler
 * empties notifyList and calls notifyParseResult on each recorded parser.
 */
package com.dralevo.robot.parse

import android.os.Handler
import android.os.Looper
import com.talrera.common.xmpp.packet.Message
import java.util.ArrayList
import java.util.concurrent.ArrayBlockingQueue

/**
 * 消息处理
 */
class ParserManager : Handler.Callback, Runnable {

    private val parseList = ArrayList<IMessageParse>()
    private val notifyList = ArrayList<IMessageParse>()

    /**
     * Bounded at 512 entries; put blocks the calling thread while the queue is full.
     */
    private val messageQueue = ArrayBlockingQueue<Message>(512)
    private val handler = Handler(Looper.getMainLooper(), this)

    /**
     * needParse filters, parseMessage runs on the worker thread and returns true to request a
     * notification, and notifyParseResult runs on the main thread. parseBody holds the
     * body-reading step that most parsers call from parseMessage.
     */
    interface IMessageParse {
        fun needParse(message : Message) : Boolean
        fun parseMessage(message : Message) : Boolean
        fun parseBody(body : String) : Boolean
        fun notifyParseResult()
    }

    init {

        // Registration order is the order in which parsers are asked to match and parse each
        // message.
        parseList.add(ReceiptParser()) //消息发送成功
        parseList.add(SendFailParser()) //消息发送失败
        parseList.add(ChatAudioParser()) //音频消息解析
        parseList.add(ChatTextParser()) //文本消息
        parseList.add(SystemAudioParser()) //系统发送音频
        parseList.add(FamilyMemberParser()) //家庭成员解析
        parseList.add(BatteryInfoParser()) //电量解析
        parseList.add(VolumeInfoParser()) //音量解析
        parseList.add(LightInfoParser()) //灯光解析
        parseList.add(LineStatusParser()) //在线状态解析
        parseList.add(PlayStatusParser()) //播放状态解析
        parseList.add(UpdateNameParser()) //机器人名字修改解析
        parseList.add(PlayMessageInfoParser()) //机器人播放状态解析
        parseList.add(ChildLockInfoParser()) //儿童锁解析
        parseList.add(RobotBindParser()) //机器人绑定解析
        Thread(this).start()
    }

    fun parseMessage(message : Message) {
        messageQueue.put(message)
    }

    /**
     * Drops only messages not yet taken; the message the worker is already handling still
     * finishes.
     */
    fun clearMessageQueue() {
        messageQueue.clear()
    }

    override fun run() {
        while (true) {
            val message : Message = messageQueue.take()
            try {
                // An exception from any parser ends work on this message, so later parsers in the
                // list are skipped for it, and the loop moves on to the next message.
                val needParseList = ArrayList<IMessageParse>()
                parseList.forEach { messageParse : IMessageParse ->
                    if (messageParse.needParse(message)) {
                        needParseList.add(messageParse)
                    }
                }
                val parseResults = ArrayList<IMessageParse>()
                needParseList.forEach { messageParse : IMessageParse ->
                    if (messageParse.parseMessage(message)) {
                        parseResults.add(messageParse)
                    }
                }
                // A parser appears in notifyList at most once, however many of its messages arrive
                // before the next notify. The main thread takes the list under the same lock.
                synchronized(notifyList) {
                    parseResults.forEach { messageParse : IMessageParse ->
                        if (!notifyList.contains(messageParse)) {
                            notifyList.add(messageParse)
                        }
                    }
                }
            } catch (e : Exception) {
                e.printStackTrace()
            }
            // Notification waits until the queue is empty. For example, three messages queued
            // together post one what=1 message after the third is handled; a later signal that
            // finds notifyList empty does nothing.
            if (messageQueue.isEmpty()) {
                handler.obtainMessage(1).sendToTarget()
            }
        }
    }

    override fun handleMessage(msg : android.os.Message) : Boolean {
        if (msg.what == 1) {
            val tempList = synchronized(notifyList) {
                ArrayList(notifyList).also { notifyList.clear() }
            }
            tempList.forEach { messageParse : IMessageParse ->
                messageParse.notifyParseResult()
            }
        }
        return true
    }
}
