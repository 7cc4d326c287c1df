/*
 * Binds each ScheduleDateBean of the schedule's scheduleList into a timetable cell, and lets empty
 * cells be switched into an add state. A cell with a non-empty id shows its course title on a
 * rounded background. An empty cell with showAdd set shows the adapter's title on a rounded
 * colored background, and any other cell is blank. Tapping an empty cell flips showAdd and rebinds
 * that position, so every state change becomes visible through convert.
 */
package com.dralevo.robot.ui.table

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.entity.ScheduleBean
import com.dralevo.robot.entity.ScheduleDateBean
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 添加课程的控件
 */

class SelectClassAdapter(context: Context, private val scheduleBean: ScheduleBean, private val title: String) : CommonAdapter<ScheduleDateBean>(context, R.layout.item_schedule_class, scheduleBean.scheduleList) {
    //圆角半径
    private val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, mContext.resources.displayMetrics)

    override fun convert(holder: ViewHolder, scheduleDateBean: ScheduleDateBean, position: Int) {
        val tvClass = holder.getView<TextView>(R.id.tv_class)
        // The add icon is hidden on every bind; the add state shows only through the text and
        // background of tv_class.
        holder.setVisible(R.id.iv_add, false)
        //有课程
        if (scheduleDateBean.id.isNotEmpty()) {
            tvClass.text = scheduleDateBean.title
            tvClass.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary))
            val drawble = GradientDrawable()
            drawble.cornerRadius = radius
            drawble.setColor(ContextCompat.getColor(mContext, R.color.table_un_select))
            tvClass.background = drawble
        } else {
            //如果是添加
            if (scheduleDateBean.showAdd) {
                tvClass.setTextColor(Color.WHITE)
                tvClass.text = title
                val drawble = GradientDrawable()
                drawble.cornerRadius = radius
                drawble.setColor(Color.parseColor("#96DF6C"))
                tvClass.background = drawble
            } else {
                // Text and background are cleared because holders are reused, and a cell that
                // earlier showed a course or the add state would otherwise keep that look.
                tvClass.text = ""
                tvClass.background = null
            }
        }
        val divider = holder.getView<View>(R.id.divider)
        divider.visibility = if (scheduleDateBean.line == scheduleBean.timeList.size - 1) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            //选中有课程不可点击添加，无课程才可以点击添加
            if (!(scheduleDateBean.id.isNotEmpty())) {
                scheduleDateBean.showAdd = !(scheduleDateBean.showAdd)
                notifyItemChanged(position)
            }
        }
    }

}
