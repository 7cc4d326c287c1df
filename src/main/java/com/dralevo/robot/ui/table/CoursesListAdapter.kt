/*
 * Binds each course entry to a row of item_courses_list_view: a GlideUtil image with a default
 * placeholder, the title, the last course, an optional count and date, and a quit icon. Tapping
 * the icon passes that row's item to onCallBack, which the activity uses to show the quit dialog.
 */
package com.dralevo.robot.ui.table

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dralevo.robot.R
import com.dralevo.robot.entity.CoursesListEntity
import com.dralevo.robot.util.GlideUtil
import com.dralevo.robot.util.TimeUtils
import com.zh.adapterhelperlibrary.BaseRvAdapter
import com.zh.adapterhelperlibrary.BaseViewHolder
import io.vov.vitamio.utils.StringUtils

class CoursesListAdapter(data: List<CoursesListEntity.CoursesItemEntity>, private val mContext: Context) : BaseRvAdapter<CoursesListEntity.CoursesItemEntity, BaseViewHolder>(R.layout.item_courses_list_view, data) {

    override fun convert(helper: BaseViewHolder, item: CoursesListEntity.CoursesItemEntity) {
        GlideUtil.loadImage(mContext, item.img_url, helper.getView(R.id.image_album), R.mipmap.default_image_list)
        helper.getView<TextView>(R.id.tv_title).text = item.series_title
        helper.getView<TextView>(R.id.tv_album_name).text = item.last_course
        val tv_album_count = helper.getView<TextView>(R.id.tv_album_count)
        // The count is formatted into album_count only when course_count is non-empty.
        if (!StringUtils.isEmpty(item.course_count))
            tv_album_count.text = String.format(mContext.getString(R.string.album_count), item.course_count)

        val createTime = item.create_time
        if (createTime.isNotEmpty()){
            val tv_time = helper.getView<TextView>(R.id.tv_time)
            // create_time is parsed with toLong and shown as yyyy-MM-dd. Non-numeric text throws
            // NumberFormatException.
            tv_time.text = TimeUtils.formatTime(createTime.toLong(),"yyyy-MM-dd")
        }
        // The listener is set again on every bind, so it always holds the current item.
        helper.getView<ImageView>(R.id.image_quit).setOnClickListener { onCallBack?.invoke(item) }
    }

    /**
     * This is null until the owner sets it, and the safe call makes taps do nothing until then.
     */
    var onCallBack: ((CoursesListEntity.CoursesItemEntity) -> Unit)? = null



}
