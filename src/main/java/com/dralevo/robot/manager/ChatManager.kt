/*
 * ChatManager keeps one user's chat state in memory: per-session message lists, a holding cache
 * for the session that is currently open, and the session summary list. loadSessionList fills or
 * refreshes the summaries from the server, and loadMessageList pages older history into the front
 * of a session's list. addNewMessage routes each message either straight into its session list or
 * into the cache for the open session, and postDataSetChanged later merges that cache. Outgoing
 * messages go through sendMessage, then optionally an audio upload, then sendImMessage, which
 * starts a state timer that updateMessageState closes. reset clears all of this state and closes
 * the per-user database.
 */
package com.dralevo.robot.manager

import android.text.TextUtils
import com.talrera.common.xmpp.packet.Message
import com.talrera.common.xmpp.utils.XMPPUtils
import com.dralevo.robot.MyApplication
import com.dralevo.robot.dao.DaoMaster
import com.dralevo.robot.dao.DaoSession
import com.dralevo.robot.dao.SessionInfoDao
import com.dralevo.robot.entity.AudioContent
import com.dralevo.robot.entity.AudioMessageBean
import com.dralevo.robot.entity.BaseEntity
import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.entity.SessionInfo
import com.dralevo.robot.entity.SessionListEntity
import com.dralevo.robot.net.JsonParse
import com.dralevo.robot.net.UploadResponse
import com.dralevo.robot.net.repository.FamilyRepository
import com.dralevo.robot.net.requestUploadAudio
import com.dralevo.robot.parse.ParserManager
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.util.ChatUtil
import com.dralevo.robot.util.L
import com.dralevo.robot.util.SPEngine
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object ChatManager {
    /**
     * Session id to message list, oldest first: older pages are prepended at index 0 and new
     * messages are appended. A list may hold MESSAGE_TYPE_TIME entries, which loadMessageList
     * skips when it picks its paging cursor.
     */
    internal val messageMap = HashMap<String, ArrayList<ChatMessage>>()
    /**
     * Messages for the session open in MyApplication.instance.sessionId are held here so the
     * visible list does not change until postDataSetChanged merges them.
     */
    private val cacheMessageMap = HashMap<String, ArrayList<ChatMessage>>()
    private val sendMsgStateManager by lazy { SendMsgStateManager() }
    private val messageParser = ParserManager()
    /**
     * One shared formatter; parseMessage sets its time zone to UTC before each parse.
     */
    private val delayStampFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
    /**
     * One summary per family; it is filled once by loadSessionList and then updated in place by
     * addNewMessage and updateAudioText.
     */
    val sessionInfoList = ArrayList<SessionInfo>()

    /**
     * Stays null until daoSession is first read, and again after reset.
     */
    private var openedDaoSession: DaoSession? = null
    val daoSession: DaoSession
        get() = openedDaoSession ?: run {
            // The database is named after the IM user id read on first access. The session is
            // kept until reset closes it, so the next user gets their own.
            val helper = DaoMaster.DevOpenHelper(MyApplication.instance, SPEngine.userInfo.imUserId)
            val db = helper.writableDatabase
            val master = DaoMaster(db)
            master.newSession().also { openedDaoSession = it }
        }

    fun getSessionDao(): SessionInfoDao = daoSession.sessionInfoDao

    /**
     * 加载会话列表
     */
    fun loadSessionList(): Observable<BaseEntity<SessionListEntity>> {
        return FamilyRepository.getSessionList(SPEngine.robotInfo.robotId)
                .observeOnUI()
                .map {
                    // A failed response or a missing family_list passes through unchanged, so the
                    // subscriber still receives the response.
                    if (it.isSuccess() && it.res_data?.family_list != null) {
                        val familyList = it.res_data?.family_list!!
                        // Once the list is filled, only member_count is refreshed, matched by
                        // sessionId == family_id. Names, previews and unread counts stay as they
                        // are, and families not already in the list are not added here.
                        if (sessionInfoList.size > 0) {
                            for (sessionInfo in sessionInfoList) {
                                val family = familyList.firstOrNull { item ->
                                    sessionInfo.sessionId == item.family_id
                                }
                                family?.let { e ->
                                    sessionInfo.member_count = e.member_count
                                }

                            }
                        } else {
                            sessionInfoList.addAll(familyList.mapTo(ArrayList()) { familyListEntity ->
                                SessionInfo().apply {
                                    sessionName = familyListEntity.nick_name
                                    avatar = familyListEntity.avatar_address
                                    member_count = familyListEntity.member_count
                                    sessionId = familyListEntity.family_id
                                    val messageType = familyListEntity.message_type
                                    // Builds the preview line. For example, a text with last_user
                                    // "Mum" and last_content "hi" gives "Mum: hi". Audio gives a
                                    // fixed phrase, and other types show last_content as is.
                                    val lastContent: String?
                                    if (messageType == Constants.MESSAGE_TYPE_TEXT) {
                                        //文字消息
                                        lastContent = if (familyListEntity.last_user.isEmpty()) {
                                            familyListEntity.last_content
                                        } else {
                                            "${familyListEntity.last_user}: ${familyListEntity.last_content}"
                                        }
                                    } else if (familyListEntity.message_type == Constants.MESSAGE_TYPE_AUDIO) {
                                        //语音消息
                                        lastContent = if (familyListEntity.last_user.isEmpty()) {
                                            "一条语音消息"
                                        } else {
                                            "${familyListEntity.last_user} 发送一条消息"
                                        }
                                    } else {
                                        lastContent = familyListEntity.last_content
                                    }
                                    content = lastContent
                                    time = familyListEntity.last_time
                                    nick = familyListEntity.call_name
                                }
                            })
                        }
                    }
                    it
                }
    }

    /**
     * 加载消息记录
     */
    fun loadMessageList(sessionId: String): Observable<Boolean> {
        //取出第一条消息的position
        val itemPosition = messageMap[sessionId]?.firstOrNull { it.messageType != Constants.MESSAGE_TYPE_TIME }?.position
        // The position of the oldest non-time message is the paging cursor. It is null when the
        // session has no list or no real message yet, and each request asks for 20 entries.
        return FamilyRepository.getMessageList(sessionId, itemPosition, 20).filter { base ->
            base.isSuccess() && base.res_data?.message_list != null
        }.map { base ->
            base.res_data?.message_list!!
        }.map { list ->
            val messageList = ArrayList<ChatMessage>()
            for (entity in list) {
                // Entries without message_text cannot be parsed into AudioMessageBean, so they are
                // skipped.
                if (entity.message_text.isEmpty()) continue
                // A parse failure is logged and drops only that entry; the rest of the page is
                // still processed.
                try {
                    val chatMessage = ChatMessage()
                    chatMessage.sessionId = sessionId
                    chatMessage.position = entity.position
                    chatMessage.content = entity.message_content
                    val beanItem = JsonParse.getObject(entity.message_text, AudioMessageBean::class.java)
                    chatMessage.msgId = beanItem.mid
                    chatMessage.sendType = beanItem.send_type
                    // A system send_type with msg_type 1..13 becomes MESSAGE_TYPE_SYSTEM, and
                    // msg_type 1 or 2 is kept as is. Anything else maps to 0 and is dropped below;
                    // for example, a non-system sender with msg_type 5 is discarded.
                    chatMessage.messageType = if (beanItem.send_type == Constants.SEND_TYPE_SYSTEM && beanItem.msg_type in 1..13) {
                        Constants.MESSAGE_TYPE_SYSTEM
                    } else if (beanItem.msg_type in 1..2) {
                        beanItem.msg_type
                    } else {
                        0
                    }
                    chatMessage.nick = beanItem.creator_nick_name
                    chatMessage.avatar = beanItem.creator_avatar_address
                    chatMessage.uid = beanItem.creator_id
                    chatMessage.sendTime = beanItem.send_time
                    // Direction is decided by comparing the logged-in IM user id with the entry's
                    // user_id.
                    chatMessage.direct = if (SPEngine.userInfo.imUserId != entity.user_id) {
                        Constants.DIRECT_IN
                    } else {
                        Constants.DIRECT_OUT
                    }
                    chatMessage.createTime = beanItem.send_time
                    // contentObj is set to an AudioContent for every type, carrying the server's
                    // play_status.
                    chatMessage.contentObj = AudioContent(beanItem.audio_duration, beanItem.audio_url, play_status = entity.play_status)
                    if (chatMessage.messageType == 0) continue
                    messageList.add(chatMessage)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            messageList
        }.map {
            // The page is reversed and time entries are processed before it is prepended, so it
            // lands ahead of the messages already loaded.
            it.reverse()
            ChatUtil.processChatTime(it)
            it
        }.observeOnUI().map {
            // A session with no list yet gets a new one. Responses rejected by the filter above
            // emit nothing, so true is only emitted after a merge.
            val list = messageMap[sessionId] ?: ArrayList()
            list.addAll(0, it)
            messageMap[sessionId] = list
            true
        }
    }

    /**
     * 获取指定会话消息列表
     */
    fun getMessageList(sessionId: String): MutableList<ChatMessage> {
        // An empty list is registered on first request, because addNewMessage stores messages only
        // for sessions that already have a list here.
        return messageMap[sessionId] ?: ArrayList<ChatMessage>().apply { messageMap[sessionId] = this }
    }

    /**
     * 增加一条消息
     */
    fun addNewMessage(chatMessage: ChatMessage) {
        // When the session has no list in messageMap, the message itself is not kept and only the
        // summary below is updated.
        messageMap[chatMessage.sessionId]?.run {
            // The open session's messages go to the cache; other sessions get the message appended
            // at once, with time entries recomputed.
            if (chatMessage.sessionId == MyApplication.instance.sessionId) {

                val list = cacheMessageMap[chatMessage.sessionId]
                if (list == null) {
                    cacheMessageMap[chatMessage.sessionId] = arrayListOf(chatMessage)
                } else {
                    // Duplicates are detected with ChatMessage equality and dropped.
                    if (!list.contains(chatMessage)) {
                        list.add(chatMessage)
                    }
                }
            } else {
                if (!this.contains(chatMessage)) {
                    this.add(chatMessage)
                    ChatUtil.processChatTime(this)
                }
            }
        }
        val sessionInfo = sessionInfoList.firstOrNull {
            it.sessionId == chatMessage.sessionId
        }
        sessionInfo?.run {
            // Only text and audio in a session that is not open raise unread_count. System
            // messages update the preview and time without counting, and other types leave the
            // summary unchanged.
            when (chatMessage.messageType) {
                Constants.MESSAGE_TYPE_SYSTEM -> {
                    content = chatMessage.content
                    time = chatMessage.createTime
                }
                Constants.MESSAGE_TYPE_AUDIO -> {
                    //语音消息
                    if (chatMessage.sessionId != MyApplication.instance.sessionId) {

                        unread_count += 1
                    }
                    content = if (chatMessage.nick.isNullOrEmpty()) "一条语音消息" else {
                        "${chatMessage.nick} 发送一条消息"
                    }
                    time = chatMessage.createTime
                }
                Constants.MESSAGE_TYPE_TEXT -> {
                    //文字消息
                    if (chatMessage.sessionId != MyApplication.instance.sessionId) {

                        unread_count += 1
                    }
                    // Own messages and messages without a nick show the bare content. This path
                    // joins nick and content with a full-width colon.
                    val isNick = SPEngine.userInfo.imUserId != chatMessage.uid && !chatMessage.nick.isNullOrEmpty()
                    content = if (isNick) "${chatMessage.nick}：${chatMessage.content}" else chatMessage.content
                    time = chatMessage.createTime
                }
            }

        }
    }

    /**
     * Moves every cached message into its session list, skipping duplicates. Messages for sessions
     * that have no list are lost when the cache is cleared.
     */
    fun postDataSetChanged() {
        if (cacheMessageMap.size > 0) {
            for ((id, list) in cacheMessageMap) {
                for (chatMessage in list) {
                    messageMap[id]?.run {
                        if (!this.contains(chatMessage)) {
                            this.add(chatMessage)
                            ChatUtil.processChatTime(this)
                        }
                    }
                }
            }
            cacheMessageMap.clear()
        }
    }

    /**
     * 更新语音消息文字
     * @param sessionId 会话id
     * @param messageId 消息id
     * @param message   语音识别内容
     */
    fun updateAudioText(sessionId: String, messageId: String, message: String) {
        // When the session's messages are not loaded, every "[语音]" in the summary preview is
        // replaced with the recognised text, and the method returns.
        val chatMessages = messageMap[sessionId] ?: run {
            val sessionInfo = sessionInfoList.firstOrNull { it.sessionId == sessionId }
            if (sessionInfo?.content?.contains("[语音]") == true) {
                sessionInfo.content = sessionInfo.content.replace("[语音]", message)
            }
            return
        }
        // With a loaded list, the message's content is replaced and the preview is rewritten as
        // "nick: text" even if this is not the latest message.
        chatMessages.firstOrNull { it.msgId == messageId }?.run {
            content = message
            val sessionInfo = sessionInfoList.firstOrNull { it.sessionId == sessionId }
            sessionInfo?.let { info ->
                val text = if (nick.isNullOrEmpty()) message else "${nick}: $message"
                info.content = text
            }
        }
    }

    /**
     * 发送消息
     */
    fun sendMessage(chatMessage: ChatMessage, resend: Boolean = false) {
        // A resend keeps the original createTime and is not added again, which avoids a duplicate
        // entry; only sendTime is refreshed.
        chatMessage.transState = Constants.STATE_MSG_PROGRESS
        chatMessage.sendTime = MyApplication.instance.serverTime
        if (!resend) {
            chatMessage.createTime = chatMessage.sendTime
            addNewMessage(chatMessage)
            postDataSetChanged()
        }
        EventBus.getDefault().post(EventEntity("new_message", null))
        val message = Message()
        message.type = Message.Type.chat
        message.newsId = chatMessage.msgId
        // The sender is built from the IM user id, and groupId routes the message to the session.
        message.from = "${SPEngine.userInfo.imUserId}@mk"
        message.to = "group.mk"
        message.groupId = chatMessage.sessionId
        // Message types other than text and audio are not sent here and keep the progress state.
        when (chatMessage.messageType) {
            Constants.MESSAGE_TYPE_TEXT -> {
                //文字
                sendImMessage(message, chatMessage)
            }
            Constants.MESSAGE_TYPE_AUDIO -> {
                //语音
                val audioContent = (chatMessage.contentObj as AudioContent)
                // An empty audio_url means the file has not been uploaded yet. After a successful
                // upload, the URL is stored and audio_path cleared, so a resend goes straight to
                // sendImMessage.
                if (audioContent.audio_url.isEmpty()) {
                    //需先上传音频文件
                    // Only state 2 carries the uploaded URL. Other states are ignored.
                    requestUploadAudio(File(audioContent.audio_path)).subscribe({
                        if (it.state == UploadResponse.STATE_SUCCESS) {
                            audioContent.audio_url = it.result
                            audioContent.audio_path = ""
                            chatMessage.sendTime = MyApplication.instance.serverTime
                            sendImMessage(message, chatMessage)
                        }
                    }, {
                        chatMessage.transState = Constants.STATE_MSG_FAILED
                        EventBus.getDefault().post(EventEntity("new_message", null))
                    })
                } else {
                    //直接发送IM消息
                    sendImMessage(message, chatMessage)
                }
            }
        }
    }

    /**
     * The body is built at send time, so an uploaded audio URL is included. While connected, the
     * state timer starts before the XMPP send; while offline, getUserInfo is called and the
     * message is marked failed.
     */
    internal fun sendImMessage(message: Message, chatMessage: ChatMessage) {
        message.body = ChatUtil.createImMessageBody(chatMessage)
        if (MyApplication.connectedIm) {
            sendMsgStateManager.checkMessageStateTime(chatMessage)
            XMPPUtils.sendMessage(message)
            L.d("Chat", "发送message:${message.toXML()}")
        } else {
            MyApplication.instance.getUserInfo()
            chatMessage.transState = Constants.STATE_MSG_FAILED
            EventBus.getDefault().post(EventEntity("new_message", null))
        }
    }

    /**
     * 更新消息发送状态
     * @param msgId 消息id
     */
    fun updateMessageState(msgId: String, sendState: Int) {
        // Searches every session and stops at the first msgId match. The check timer is closed
        // even if no message matched.
        for (list in messageMap.values) {
            val chatMessage = list.firstOrNull { it.msgId == msgId }
            if (chatMessage != null) {
                chatMessage.transState = sendState
                break
            }
        }
        sendMsgStateManager.closeCheckTimer(msgId)
    }

    /**
     * 解析收到的消息
     */
    fun parseMessage(message: Message) {
        L.d("Chat", "收到message:${message.toXML()}")
        // Messages are dropped while no IM user id is set, or when the message has no newsId.
        if (SPEngine.getSPEngine().userInfo.imUserId.isEmpty() || message.newsId.isNullOrEmpty()) return
        // A delayed message without custom has its stamp parsed as UTC, falling back to serverTime
        // if the stamp does not parse. A delayed message with custom uses custom as a number; for
        // example, custom "abc" throws and falls back to serverTime. A non-delayed message uses
        // serverTime.
        val time: Long = if (message.isDelay) {
            if (TextUtils.isEmpty(message.custom)) {
                delayStampFormat.timeZone = TimeZone.getTimeZone("UTC")
                val date = delayStampFormat.parse(message.stamp, ParsePosition(0))
                date?.time ?: MyApplication.instance.serverTime
            } else {
                try {
                    message.custom.toLong()
                } catch (e: Exception) {
                    MyApplication.instance.serverTime
                }
            }
        } else {
            MyApplication.instance.serverTime
        }
        // The chosen time is stored as a decimal string before ParserManager handles the message.
        message.time = time.toString()
        messageParser.parseMessage(message)
    }

    fun reset() {
        messageMap.clear()
        cacheMessageMap.clear()
        sessionInfoList.clear()
        sendMsgStateManager.clearAll()
        messageParser.clearMessageQueue()
        // The database is closed and the session nulled, so the next read of daoSession opens a
        // database named after the then-current imUserId.
        openedDaoSession?.database?.close()
        openedDaoSession = null
        // The event is posted last so observers refresh against the emptied state.
        EventBus.getDefault().post(EventEntity("new_message", null))
    }
}
