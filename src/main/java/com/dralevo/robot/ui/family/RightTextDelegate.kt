/*
 * Binds outgoing text messages as one row type of a delegate-based RecyclerView adapter:
 * isForViewType claims the message, then convert fills the right-hand layout. The send-state area
 * follows transState, with a spinner while sending, a retry icon on failure and nothing on
 * success. A tap on that area hands the same message back to ChatManager.sendMessage.
 */
package com.dralevo.robot.ui.family

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.manager.ChatManager
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class RightTextDelegate : ItemViewDelegate<ChatMessage> {
    override fun getItemViewLayoutId(): Int = R.layout.item_chat_right_text

    /**
     * Only text messages whose direct is DIRECT_OUT land here, so incoming text and other message
     * types must be claimed by other delegates.
     */
    override fun isForViewType(item: ChatMessage, position: Int): Boolean =
            item.messageType == Constants.MESSAGE_TYPE_TEXT && item.direct == Constants.DIRECT_OUT

    override fun convert(holder: ViewHolder, chatmessage: ChatMessage, position: Int) {
        val chatContent = holder.getView<TextView>(R.id.tv_chat_content)
        val ivSendState = holder.getView<ImageView>(R.id.iv_send_state)
        val pbSendState = holder.getView<ProgressBar>(R.id.pb_send_state)
        val flSendState = holder.getView<FrameLayout>(R.id.fl_send_state)
        // transState: 0 hides the state area, 1 shows progress, 2 shows the retry icon
        if(Constants.STATE_MSG_FAILED==chatmessage.transState){
            flSendState.visibility=View.VISIBLE;
            flSendState.isEnabled=true;
            ivSendState.visibility=View.VISIBLE;
            pbSendState.visibility=View.GONE
        }else if(Constants.STATE_MSG_PROGRESS==chatmessage.transState){
            flSendState.visibility=View.VISIBLE;
            flSendState.isEnabled=false;
            ivSendState.visibility=View.GONE;
            pbSendState.visibility=View.VISIBLE
        }else if(Constants.STATE_MSG_SUCCESS==chatmessage.transState){
            flSendState.visibility=View.GONE;
        }
        chatContent.text = chatmessage.content
        // The listener is set again on every bind, so a recycled row resends the message it
        // currently shows. The frame is disabled in the progress state and gone in the success
        // state, so taps work in the failed state.
        flSendState.setOnClickListener {
            ChatManager.sendMessage(chatmessage, true)
        }
    }
}
