/*
 * Shows a full-width list of courses anchored to the bottom of the screen. Tapping a row other
 * than selectIndex passes that course to callback and closes the dialog. The constructor builds
 * the whole view once: it sizes the RecyclerView, wires CourseListAdapter over the same list
 * instance and fills a size label from list.size at that moment. Each row shows title and
 * duration, with a progress bar for entries whose playing_status is 1.
 */
package com.dralevo.robot.dialog

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.entity.PlayingListEntity
import com.dralevo.robot.util.TimeUtils
import com.dralevo.robot.util.UIUtil
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class CourseListDialog(context: Context, val list: ArrayList<PlayingListEntity.CourseEntity>) : Dialog(context, R.style.ListDialog) {
    /**
     * Row index that ignores taps; the default -1 matches no row, so every row responds until a
     * caller sets it.
     */
    var selectIndex = -1
    /**
     * Receives the tapped course and a play mode; this dialog always passes 0 as the mode.
     */
    var callback: ((course: PlayingListEntity.CourseEntity, playMode: Int) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_song_list)
        // Gravity and size are only adjusted when a window exists; otherwise the style's layout
        // stays as it is.
        if (null != window) {
            window!!.attributes.gravity = Gravity.BOTTOM
            window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            window!!.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        // Fixed height showing six rows of 55dp
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The height does not depend on list length: fewer rows leave empty space, and more rows
        // scroll within it.
        params.height = UIUtil.dp2px(context, 55F) * 6
        findViewById<RecyclerView>(R.id.recycler_view).layoutParams = params
        val adapter = CourseListAdapter(context, list)
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder, position: Int) {
                if (position != selectIndex) {
                    callback?.invoke(list[position], 0)
                    dismiss()
                }
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The count is written once here, so later changes to list do not update this label.
        findViewById<TextView>(R.id.tv_list_size).text = context.getString(R.string.course_list_size, list.size.toString())
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
        setCanceledOnTouchOutside(true)
    }

    private inner class CourseListAdapter(context: Context, list: ArrayList<PlayingListEntity.CourseEntity>) : CommonAdapter<PlayingListEntity.CourseEntity>(context, R.layout.item_audio_view, list) {
        override fun convert(holder: ViewHolder, bean: PlayingListEntity.CourseEntity, position: Int) {
            holder.getView<TextView>(R.id.tv_audio_title).text = bean.course_title
            holder.getView<TextView>(R.id.tv_audio_time).text = TimeUtils.timeParse(bean.duration)
            // The divider is hidden under the last row only; with 4 items, only position 3 has it
            // hidden.
            holder.getView<View>(R.id.divider).visibility = if (position == datas.size - 1) View.GONE else View.VISIBLE
            holder.getView<ProgressBar>(R.id.progressBar).visibility = if (bean.playing_status != 1) View.GONE else View.VISIBLE
            holder.getView<ImageView>(R.id.image_play).visibility = View.GONE
        }
    }
}
