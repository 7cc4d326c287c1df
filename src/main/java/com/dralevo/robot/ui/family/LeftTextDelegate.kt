/*
 * Binds incoming text messages in the chat list, filling the sender's nick and the message text
 * into the left-side text layout.
 */
package com.dralevo.robot.ui.family

import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.entity.Constants
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class LeftTextDelegate : ItemViewDelegate<ChatMessage> {

    override fun convert(holder: ViewHolder, chatmessage: ChatMessage, position: Int) {
        val tvNick = holder.getView<TextView>(R.id.tv_nick)
        val tvContent = holder.getView<TextView>(R.id.tv_chat_content)

        tvNick.text = chatmessage.nick
        tvContent.text = chatmessage.content

    }

    /**
     * Claims a message only when it is text and incoming, so the adapter routes it to
     * item_chat_left_text.
     */
    override fun isForViewType(item: ChatMessage, position: Int): Boolean {
        return item.messageType == Constants.MESSAGE_TYPE_TEXT && item.direct == Constants.DIRECT_IN
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_left_text
    }

}
