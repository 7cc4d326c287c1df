/*
 * Binds system tips and time dividers into one text row. In convert it chooses between a formatted
 * timestamp and the message's own content.
 */
package com.dralevo.robot.ui.family

import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.entity.ChatMessage
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.util.ChatUtil
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class SystemTipDelegate : ItemViewDelegate<ChatMessage> {
    override fun getItemViewLayoutId(): Int = R.layout.item_chat_system_tip

    /**
     * Both message types share this delegate, so convert must tell them apart by messageType.
     */
    override fun isForViewType(item: ChatMessage, position: Int): Boolean =
            item.messageType == Constants.MESSAGE_TYPE_SYSTEM || item.messageType == Constants.MESSAGE_TYPE_TIME

    override fun convert(holder: ViewHolder, chatmessage: ChatMessage, position: Int) {
        val time = holder.getView<TextView>(R.id.tv_chat_time)
        // type 19 is a time divider, other tips show their content
        if (chatmessage.messageType == Constants.MESSAGE_TYPE_TIME) {
            // Time rows ignore content and show createTime as formatted by ChatUtil.
            time.text = ChatUtil.getChatMessageShowTime(chatmessage.createTime, true)
        } else {
            time.text = chatmessage.content
        }
    }
}
