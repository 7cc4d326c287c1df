package com.dralevo.robot.ui.habits

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dralevo.robot.R
import com.dralevo.robot.entity.ClockRingListEntity
import com.zh.adapterhelperlibrary.BaseRvAdapter
import com.zh.adapterhelperlibrary.BaseViewHolder

/**
 * Binds each RingBean to an item_selectcontent row, showing its ringing_title, with the check
 * image visible only when isShow is set.
 */
class SelectContentAdapter(data: List<ClockRingListEntity.RingBean>) : BaseRvAdapter<ClockRingListEntity.RingBean, BaseViewHolder>(R.layout.item_selectcontent, data) {
    override fun convert(helper: BaseViewHolder, item: ClockRingListEntity.RingBean) {
        helper.getView<TextView>(R.id.tv_title).text = item.ringing_title
        val imageView = helper.getView<ImageView>(R.id.iv_select)
        if (item.isShow) {
            imageView.visibility = View.VISIBLE
        } else {
            // GONE removes the image from the layout instead of only hiding it.
            imageView.visibility = View.GONE
        }
    }
}
