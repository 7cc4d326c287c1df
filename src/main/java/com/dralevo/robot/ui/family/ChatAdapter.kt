/*
 * Chat list adapter that picks one of five row delegates for each message and tracks which single
 * audio message is playing. Audio delegates read curPlayId while binding. Starting, stopping or
 * finishing playback changes it through MediaHelper and redraws every row, so the playing
 * animation moves to the right message.
 */
package com.dralevo.robot.ui.family

import android.content.Context
import android.media.MediaPlayer

import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.manager.MediaHelper
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class ChatAdapter(context: Context, messageList: List<ChatMessage>) : MultiItemTypeAdapter<ChatMessage>(context, messageList) {

    val context: Context
        get() = mContext

    private val mediaHelper: MediaHelper = MediaHelper(context)
    /**
     * Id of the message whose audio is playing, or null when none is.
     */
    var curPlayId: String? = null

    init {
        addItemViewDelegate(LeftAudioDelegate(this))
        addItemViewDelegate(RightAudioDelegate(this))
        addItemViewDelegate(LeftTextDelegate())
        addItemViewDelegate(RightTextDelegate())
        addItemViewDelegate(SystemTipDelegate())
    }


    private val listener = MediaPlayer.OnCompletionListener {
        curPlayId = null
        this@ChatAdapter.notifyDataSetChanged()
    }

    /**
     * Tapping the playing message again stops it; any other id becomes the current one.
     */
    fun startPlayAudio(msgId: String, path: String) {
        if (msgId == curPlayId) {
            stopAudioPlay()
        } else {
            curPlayId = msgId
            mediaHelper.playMedia(path, listener)
            this@ChatAdapter.notifyDataSetChanged()
        }
    }

    fun stopAudioPlay() {
        if (curPlayId != null) {
            mediaHelper.stopPlay()
            curPlayId = null
            this@ChatAdapter.notifyDataSetChanged()
        }
    }

}
