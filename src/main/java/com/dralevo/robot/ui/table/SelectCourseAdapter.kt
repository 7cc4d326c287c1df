/*
 * Binds SeriesListEntity items into course list rows that show cover image, title, abstract, play
 * count and course count, and reports taps through onCallBack. A tap on the image_quit add icon
 * passes the item with true, and a tap anywhere else on the row passes it with false. The
 * abstract, play count and course count views are reset on every bind, so a recycled row does not
 * keep another item's values there.
 */
package com.dralevo.robot.ui.table

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.entity.SeriesListEntity
import com.dralevo.robot.util.GlideUtil
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import io.vov.vitamio.utils.StringUtils

/**
 * 课程添加适配器
 */

class SelectCourseAdapter(context: Context, entity: List<SeriesListEntity>) : CommonAdapter<SeriesListEntity>(context, R.layout.item_courses_list_view, entity) {

    /**
     * Receives the tapped item and whether the add icon was tapped; while it is null, taps do
     * nothing.
     */
    var onCallBack :((SeriesListEntity, Boolean) -> Unit)? =null
    override fun convert(holder: ViewHolder, item: SeriesListEntity, position: Int) {

        GlideUtil.loadImage(mContext, item.img_url, holder.getView(R.id.image_album), R.mipmap.default_image_list)
        val mTextView = holder.getView<TextView>(R.id.tv_title)
        mTextView.text = item.series_title
        // An empty abstract clears what a recycled row showed before.
        if (item.series_abstract.isNotEmpty()) {
            val mTextView = holder.getView<TextView>(R.id.tv_album_name)
            mTextView.text = item.series_abstract
        } else {
            holder.getView<TextView>(R.id.tv_album_name).text = ""
        }
        val mTextAlbumCount = holder.getView<TextView>(R.id.tv_album_count)//专辑总数
        //播放量
        val mImageBfl = holder.getView<TextView>(R.id.tv_album_play)
        if (item.play_count.isNotEmpty()) {
            mImageBfl.visibility = View.VISIBLE
            // setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
            // intrinsic size first; with empty bounds the icon would not be drawn.
            val drawable: Drawable = mContext.getDrawable(R.mipmap.icon_bfl)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            mImageBfl.setCompoundDrawables(drawable, null, null, null)
            mImageBfl.text = item.play_count
        } else {
            // GONE removes the play count view from the layout, not only its text.
            mImageBfl.visibility = View.GONE
        }

        //专辑总数
        if (!StringUtils.isEmpty(item.course_count)) {
            // course_count fills the placeholder in the album_count string; when it is empty the
            // text is cleared.
            val format = String.format(mContext.getString(R.string.album_count), item.course_count)
            mTextAlbumCount.text = format
        } else {
            mTextAlbumCount.text = ""
        }

        val mImageQuit = holder.getView<ImageView>(R.id.image_quit)//添加取消选择
        mImageQuit.setBackgroundResource(R.mipmap.courses_add)
        mImageQuit.setOnClickListener {

                onCallBack?.invoke(item,true)

        }
        holder.itemView.setOnClickListener {

                onCallBack?.invoke(item,false)

        }
    }



}
