/*
 * Binds outgoing audio messages to chat rows for ChatAdapter. convert reads the AudioContent and
 * shows the unplayed marker. It runs the play animation only for the message whose msgId equals
 * the adapter's curPlayId. It then reflects the send state and scales the bubble width with the
 * duration. Finally it wires retry clicks to ChatManager and play clicks back to the adapter.
 */
package com.dralevo.robot.ui.family

import android.graphics.drawable.AnimationDrawable
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dralevo.robot.R
import com.dralevo.robot.entity.AudioContent
import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.manager.ChatManager
import com.dralevo.robot.util.dp2px
import com.dralevo.robot.util.getScreenWidth
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class RightAudioDelegate(private val chatAdapter: ChatAdapter) : ItemViewDelegate<ChatMessage> {

    /**
     * Bubble width range in pixels: the widest is four fifths of the screen minus 80 dp and the
     * narrowest is 34 dp, both fixed when the delegate is built.
     */
    private var maxWidth = getScreenWidth(chatAdapter.context) * 4 / 5 - dp2px(chatAdapter.context, 80f)
    private var minWidth = dp2px(chatAdapter.context, 34f)

    /**
     * Claims only audio messages with the outgoing direction.
     */
    override fun isForViewType(item: ChatMessage, position: Int): Boolean {
        return item.messageType == Constants.MESSAGE_TYPE_AUDIO && item.direct == Constants.DIRECT_OUT
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_right_audio
    }

    override fun convert(holder: ViewHolder, chatmessage: ChatMessage, position: Int) {
        val tvListenState = holder.getView<TextView>(R.id.tv_play_state)
        val tvChatContent = holder.getView<TextView>(R.id.tv_chat_content)
        val ivAudio = holder.getView<ImageView>(R.id.iv_play_animation)
        val ivSendOverdue = holder.getView<ImageView>(R.id.iv_send_state)
        val pbSending = holder.getView<ProgressBar>(R.id.pb_send_state)
        val flSendState = holder.getView<FrameLayout>(R.id.fl_send_state)
        val tvAudioTime = holder.getView<TextView>(R.id.tv_audio_length)

        // The cast throws if an audio message carries another content type.
        val audioContent = (chatmessage.contentObj as AudioContent)

        if (audioContent.play_status) {
            tvListenState.visibility = GONE
        } else {
            tvListenState.visibility = VISIBLE
        }

        // Rows are recycled, so the other branch stops any running animation before showing the
        // still icon.
        if (chatmessage.msgId == chatAdapter.curPlayId) {
            ivAudio.setImageResource(R.drawable.anim_voice_right_play)
            val anim = ivAudio.drawable as AnimationDrawable
            anim.start()
        } else {
            (ivAudio.drawable as? AnimationDrawable)?.stop()
            ivAudio.setImageResource(R.mipmap.icon_voice_right_03)
        }

        // Any other state leaves the send views as they were last bound on this recycled row.
        when (chatmessage.transState) {
            Constants.STATE_MSG_SUCCESS -> {
                flSendState.visibility = GONE
            }

            Constants.STATE_MSG_PROGRESS //发送中
            -> {
                flSendState.visibility = VISIBLE
                flSendState.isEnabled = false //禁用点击
                ivSendOverdue.visibility = GONE
                pbSending.visibility = VISIBLE
            }
            Constants.STATE_MSG_FAILED //发送失败
            -> {
                flSendState.visibility = VISIBLE
                flSendState.isEnabled = true //启用点击
                ivSendOverdue.visibility = VISIBLE
                pbSending.visibility = GONE
            }
            else -> {
            }
        }

        val layoutParams = tvChatContent.layoutParams
        // Width grows linearly with duration: 1 s gives minWidth, 60 s gives maxWidth, and 30 s
        // gives minWidth plus 29/59 of the range; longer durations go past maxWidth.
        layoutParams.width = (minWidth + (maxWidth - minWidth) * (audioContent.audio_duration - 1L) / 59f).toInt()
        tvChatContent.layoutParams = layoutParams

        // A duration of 12 shows as 12s.
        tvAudioTime.text = String.format("%ss", audioContent.audio_duration)

        // Resends the message; clicks only act while the frame is enabled, as the failed state
        // sets it.
        flSendState.setOnClickListener { ChatManager.sendMessage(chatmessage, true) }

        //点击条目播放录音
        tvChatContent.setOnClickListener {
            // Plays the remote URL when it is non-empty and the local file path otherwise, passing
            // the msgId that convert compares with curPlayId.
            chatAdapter.startPlayAudio(
                chatmessage.msgId,
                if (audioContent.audio_url.isNotEmpty()) audioContent.audio_url else audioContent.audio_path
            )
        }
    }
}
