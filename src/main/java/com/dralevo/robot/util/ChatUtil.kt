/*
 * Helpers for a chat screen and its outgoing messages, all held in a companion object so callers
 * use them without an instance. The time helpers turn epoch milliseconds into display labels, and
 * processChatTime inserts MESSAGE_TYPE_TIME marker entries into a message list in place. The
 * assemble functions build outgoing ChatMessage objects from the current SPEngine user.
 * createImMessageBody then serializes those messages through JsonParse into an escaped body.
 * getRecordVoicePath names a new recording file inside the directory from getAudioDir, and
 * getJSONObject keeps one parsed JSONObject in companion state shared by every caller.
 */
package com.dralevo.robot.util

import com.talrera.common.utils.security.MD5
import com.dralevo.robot.entity.AudioContent
import com.dralevo.robot.entity.AudioMessageBean
import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.net.JsonParse
import java.io.File
import java.util.Calendar
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

class ChatUtil {

    companion object {

        /**
         * Read and replaced only by getJSONObject; because it lives in the companion, there is one
         * value for the whole process.
         */
        private var jsonObject: JSONObject? = null
        private var jsonString: String = ""

        /**
         * Hashes a fresh random UUID string with MD5.getMD5, so each call yields an unrelated id.
         */
        fun createMsgId(): String {
            val uuid = UUID.randomUUID().toString()
            return MD5.getMD5(uuid)
        }

        /**
         * Hours are not padded but minutes are, so 9 h 5 min gives "今天9:05" when the offset-0
         * check passes and "昨天9:05" for offset 1. Otherwise only month and day show, and since
         * Calendar.MONTH is zero-based, month index 2 prints as 3 before 月.
         */
        fun getSessionShowTime(time: Long): String {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time

            val minuteStr = formatNum(calendar.get(Calendar.MINUTE))
            val hourMinuteStr = calendar.get(Calendar.HOUR_OF_DAY).toString() + ":" + minuteStr

            if (TimeUtils.isInServeralDay(time, 0)) {
                return "今天" + hourMinuteStr
            } else if (TimeUtils.isInServeralDay(time, 1)) {
                return "昨天" + hourMinuteStr
            } else {
                return (calendar.get(Calendar.MONTH) + 1).toString() + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日"
            }
        }

        /**
         * The first passing TimeUtils.isInServeralDay check, tried with 0, then 1, then 6, picks
         * the label. showDetailTime only adds hour:minute to the offset-1 and offset-6 cases.
         * Older times always show just month and day joined by a dash.
         */
        fun getChatMessageShowTime(time: Long, showDetailTime: Boolean = false): String {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time

            val minuteStr = formatNum(calendar.get(Calendar.MINUTE))
            val hourMinuteStr = calendar.get(Calendar.HOUR_OF_DAY).toString() + ":" + minuteStr
            val simpleDayTime = (calendar.get(Calendar.MONTH) + 1).toString() + "-" + calendar.get(Calendar.DAY_OF_MONTH).toString()

            if (TimeUtils.isInServeralDay(time, 0))
                return "今天" + hourMinuteStr
            else if (TimeUtils.isInServeralDay(time, 1))
                return "昨天" + if (!showDetailTime) "" else hourMinuteStr
            else if (TimeUtils.isInServeralDay(time, 6))
                return simpleDayTime + if (!showDetailTime) "" else " " + hourMinuteStr
            else {
                return simpleDayTime
            }
        }

        /**
         * Left-pads with one zero below 10, so 5 gives "05" and 12 stays "12".
         */
        fun formatNum(num: Int): String {
            if (num < 10) {
                return "0" + num
            } else {
                return num.toString()
            }
        }

        /**
         * Only builds the path: the directory is made if missing, but no file is created. The name
         * is the MD5 of sessionId plus the current milliseconds with ".mp3" appended, so two calls
         * for one session in the same millisecond give the same path.
         */
        fun getRecordVoicePath(sessionId: String): String {
            val parentDir = getAudioDir()
            if (!parentDir.exists()) {
                parentDir.mkdirs()
            }

            val time = System.currentTimeMillis()
            val voiceName = MD5.getMD5(sessionId + time) + ".mp3"
            val voiceFilePath = parentDir.absolutePath + File.separator + voiceName
            return voiceFilePath
        }

        fun getWithoutMK(to: String?): String {
            if (to == null || to.isEmpty())
                return ""
            val index = to.indexOf("@mk")
            return if (index != -1) to.substring(0, index) else to
        }

        /**
         * Returns the companion-held JSONObject, parsing json into it when none exists yet or when
         * json differs from jsonString. A JSONException from the JSONObject constructor propagates
         * to the caller.
         */
        @Throws(JSONException::class)
        fun getJSONObject(json: String): JSONObject {
            if (jsonObject == null){
                jsonObject = JSONObject(json)
            }
            if (jsonString != json){
                jsonObject = JSONObject(json)
            }
            return jsonObject!!
        }

        /**
         * Works in one of two modes, chosen by a backwards scan for the latest MESSAGE_TYPE_TIME
         * entry. With no such entry, the whole list is rebuilt with markers. With one, only the
         * last element is checked, which suits a list that just had one message appended. An empty
         * list is left as is.
         */
        fun processChatTime(list: MutableList<ChatMessage>) {
            if (list.size <= 0) return
            var lastTimeChatMessage: ChatMessage? = null
            // Walks from the end so the marker found is the latest one, and also stores it in
            // lastTimeChatMessage for the second mode.
            if (null == list.listIterator(list.size).let {
                while (it.hasPrevious()) {
                    val previous: ChatMessage = it.previous()
                    if (Constants.MESSAGE_TYPE_TIME == previous.messageType) {
                        return@let previous
                    }
                }
                return@let null
            }.also { lastTimeChatMessage = it }) {
                // Copies first, because the loop refills the same list the caller holds.
                val originalList = ArrayList(list)

                // 清空列表
                list.clear()
                // 变量，记录上一条时间提示的时间
                var lastHintTime: Long = 0
                // 变量，记录当前index
                var index = 0

                // 遍历原始数据列表
                for (chatMessage in originalList) {

                    // 前后消息的时间间隔大于五分钟，补充时间提示
                    if (chatMessage.createTime - lastHintTime >
                            Constants.CHAT_TIME_INTERVAL) {
                        //添加间隔提示消息
                        if ((0 == index || checkIsMessageType(chatMessage))) {
                            // lastHintTime starts at 0, so the first message gets a hint for any real
                            // epoch timestamp. Later hints go only before regular messages.
                            // Example: messages at minutes 0, 3 and 9 get hints before 0 and 9
                            // only, since 3 is within 300000 ms (five minutes) of the last hint.
                            val bean = ChatMessage()
                            bean.createTime = chatMessage.createTime
                            bean.messageType = Constants.MESSAGE_TYPE_TIME
                            list.add(bean)
                            lastHintTime = chatMessage.createTime
                        }
                    }

                    // 添加消息
                    list.add(chatMessage)

                    // 记录本次循环
                    index++
                }
                return
            }

            // Example: with the latest marker at 10:00 and a regular last message at 10:06, the
            // gap is past CHAT_TIME_INTERVAL, so a 10:06 marker goes in at size - 1, just before
            // that message. Time and system messages never get one.
            var chatMessage = list[list.size - 1]
            if (checkIsMessageType(chatMessage)) {
                // The !! holds because this branch runs only when the scan found a marker.
                if (chatMessage.createTime - lastTimeChatMessage!!.createTime > Constants.CHAT_TIME_INTERVAL) {
                    val bean = ChatMessage()
                    bean.createTime = chatMessage.createTime
                    bean.messageType = Constants.MESSAGE_TYPE_TIME
                    list.add(list.size - 1, bean)
                }
            }
        }

        /**
         * Any type other than time markers and system messages counts as a regular message.
         */
        private fun checkIsMessageType(msg: ChatMessage): Boolean {
            when (msg.messageType) {
                Constants.MESSAGE_TYPE_TIME, Constants.MESSAGE_TYPE_SYSTEM -> return false
                else -> return true
            }
        }

        /**
         * Fills the fields shared by outgoing messages: a fresh msgId, the chat send type, the
         * outgoing direction, and the uid and avatar read from SPEngine.userInfo at call time.
         * messageType, content and sendTime are left to the caller.
         */
        private fun assembleBaseChatMessage(sessionId: String, nick: String): ChatMessage {
            var chatMessage = ChatMessage()
            chatMessage.msgId = createMsgId()
            chatMessage.sendType = Constants.SEND_TYPE_CHAT
            chatMessage.sessionId = sessionId
            chatMessage.direct = Constants.DIRECT_OUT
            chatMessage.nick = nick
            chatMessage.uid = SPEngine.userInfo.imUserId
            chatMessage.avatar = SPEngine.userInfo.avatarAddress
            return chatMessage
        }

        /**
         * The content gets fixed placeholder text, while the file path and duration go into an
         * AudioContent held in contentObj.
         */
        fun assembleAudioChatMessage(sessionId: String, nick: String, path: String, duration: Long): ChatMessage {
            var chatMessage = assembleBaseChatMessage(sessionId, nick)
            chatMessage.messageType = Constants.MESSAGE_TYPE_AUDIO
            chatMessage.content = "一条语音消息"
            chatMessage.contentObj = AudioContent().apply {
                audio_path = path
                audio_duration = duration
            }
            return chatMessage
        }

        fun assembleTextChatMessage(sessionId: String, nick: String, content: String): ChatMessage {
            var chatMessage = assembleBaseChatMessage(sessionId, nick)
            chatMessage.messageType = Constants.MESSAGE_TYPE_TEXT
            chatMessage.content = content
            return chatMessage
        }

        /**
         * Only messageType 1 and 2 produce a body. Type 1 requires contentObj to be an
         * AudioContent or the cast throws, type 2 sends zero duration and an empty url, and any
         * other type returns an empty string.
         */
        fun createImMessageBody(chatMessage: ChatMessage): String {
            var bodyStr = ""
            when (chatMessage.messageType) {
                1 -> {
                    val audioContent = chatMessage.contentObj as AudioContent
                    val bean = AudioMessageBean(chatMessage.msgId, chatMessage.uid, chatMessage.avatar, chatMessage.nick,
                            chatMessage.sendTime, chatMessage.sendType, chatMessage.messageType,
                            audioContent.audio_duration, audioContent.audio_url, chatMessage.content)
                    bodyStr = JsonParse.getJsonString(bean)
                }
                2 -> {
                    val bean = AudioMessageBean(chatMessage.msgId, chatMessage.uid, chatMessage.avatar, chatMessage.nick,
                            chatMessage.sendTime, chatMessage.sendType, chatMessage.messageType,
                            0, "", chatMessage.content)
                    bodyStr = JsonParse.getJsonString(bean)
                }
            }

            // Angle brackets in the serialized JSON become &lt; and &gt;. The order of the two
            // replacements does not matter, since neither adds a bracket.
            bodyStr = bodyStr.replaceAll("<", "&lt;")
            bodyStr = bodyStr.replaceAll(">", "&gt;")

            return bodyStr
        }
    }
}
