/*
 * Binds incoming audio messages in the chat list, sizing each bubble by duration and animating the
 * one whose id matches the adapter's curPlayId. Taps go back to ChatAdapter.startPlayAudio, which
 * toggles playback and redraws all rows, so this delegate checks the animation again.
 */
package com.dralevo.robot.ui.family

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.entity.AudioContent
import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.util.dp2px
import com.dralevo.robot.util.getScreenWidth
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class LeftAudioDelegate(private val chatAdapter: ChatAdapter) : ItemViewDelegate<ChatMessage> {

    /**
     * The widest bubble is four fifths of the screen width less 50dp; the narrowest is 34dp.
     */
    private var maxWidth = chatAdapter.context.getScreenWidth() * 4 / 5 - chatAdapter.context.dp2px(50f)
    private var minWidth = chatAdapter.context.dp2px(34f)

    override fun convert(holder: ViewHolder, chatmessage: ChatMessage, position: Int) {
        val tvNick = holder.getView<TextView>(R.id.tv_nick)
        val tvPlayState = holder.getView<TextView>(R.id.tv_play_state)
        val tvContent = holder.getView<TextView>(R.id.tv_chat_content)
        val ivAnim = holder.getView<ImageView>(R.id.iv_play_animation)
        val tvAudioLength = holder.getView<TextView>(R.id.tv_audio_length)

        val contentObj = chatmessage.contentObj as AudioContent

        // bubble width grows linearly with the audio duration between minWidth and maxWidth
        val layoutParams = tvContent.layoutParams
        // A duration of 1 gives minWidth and 60 gives maxWidth; 31 lands about halfway, at
        // minWidth plus 30/59 of the span.
        layoutParams.width = (minWidth + (maxWidth - minWidth) * (contentObj.audio_duration - 1) / 59f).toInt()
        tvContent.layoutParams = layoutParams

        // The play-state label is hidden when play_status is true and shown when it is false.
        tvPlayState.visibility = if (contentObj.play_status) View.GONE else View.VISIBLE

        // Rows are recycled, so the non-playing branch stops any running animation before swapping
        // in the static icon.
        if (chatmessage.msgId == chatAdapter.curPlayId) {
            ivAnim.setImageResource(R.drawable.anim_voice_left_play)
            (ivAnim.getDrawable() as AnimationDrawable).start()
        } else {
            (ivAnim.getDrawable() as? AnimationDrawable)?.stop()
            ivAnim.setImageResource(R.mipmap.icon_voice_left_03)
        }

        tvNick.text = chatmessage.nick
        tvAudioLength.text = String.format("%ss", contentObj.audio_duration)

        tvContent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A non-empty audio_url is preferred; otherwise the local audio_path is played.
                chatAdapter.startPlayAudio(chatmessage.msgId, if (contentObj.audio_url.length > 0) contentObj.audio_url else contentObj.audio_path)
            }
        })

    }

    /**
     * Takes incoming audio messages only; outgoing ones are left to the other delegates.
     */
    override fun isForViewType(item: ChatMessage, position: Int): Boolean {
        return item.messageType == Constants.MESSAGE_TYPE_AUDIO && item.direct == Constants.DIRECT_IN
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_left_audio
    }

}
