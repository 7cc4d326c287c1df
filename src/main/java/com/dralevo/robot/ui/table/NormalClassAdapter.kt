/*
 * Binds each slot of the schedule's slot list to a cell with its title, an optional rounded colour
 * background, an add marker and a divider. The showAdd flags in the shared list record which empty
 * slot is marked. Taps change those flags and rebind the whole list, and the whole schedule is
 * passed to the add or detail screen.
 */
package com.dralevo.robot.ui.table

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.entity.ScheduleBean
import com.dralevo.robot.entity.ScheduleDateBean
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class NormalClassAdapter(context: Context, private val scheduleBean: ScheduleBean) : CommonAdapter<ScheduleDateBean>(context, R.layout.item_schedule_class, scheduleBean.scheduleList) {

    /**
     * Three dp converted to pixels once per adapter, for example 6 px at a density of 2.0.
     */
    private val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, mContext.resources.displayMetrics)
    override fun convert(holder: ViewHolder, scheduleDateBean: ScheduleDateBean, position: Int) {
        val tvClass = holder.getView<TextView>(R.id.tv_class)
        val ivAdd = holder.getView<View>(R.id.iv_add)

        tvClass.text = scheduleDateBean.title
        if (scheduleDateBean.color != 0) {
            val drawable = GradientDrawable()
            drawable.cornerRadius = radius
            drawable.setColor(scheduleDateBean.color)
            tvClass.background = drawable
        } else {
            // Cells are recycled, so a colour of 0 must clear the background or the previous
            // item's background would stay.
            tvClass.background = null
        }

        ivAdd.visibility = if (scheduleDateBean.showAdd) View.VISIBLE else View.GONE
        val divider = holder.getView<View>(R.id.divider)
        divider.visibility = if (scheduleDateBean.line != scheduleBean.timeList.size - 1) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            if (scheduleDateBean.id.isEmpty()) {
                // Empty slot: the first tap shows the add marker, a second tap opens the add screen
                if (!scheduleDateBean.showAdd) {
                    // Unmarks any previously marked slot first, so only one marker shows at a
                    // time.
                    datas.firstOrNull { it.showAdd }?.showAdd = false
                    scheduleDateBean.showAdd = true
                    notifyDataSetChanged()
                } else {
                    mContext.startActivity(Intent(mContext, AddCourseActivity::class.java).apply {
                        putExtra("common_key", scheduleDateBean)
                        putExtra("common_list", scheduleBean)
                    })
                    // Clears every marker, so the grid shows none when the user returns.
                    datas.forEach { it.showAdd = false }
                    notifyDataSetChanged()
                }

            } else {
                mContext.startActivity(Intent(mContext, CourseDetailActivity::class.java).apply {
                    putExtra("common_id", scheduleDateBean.id)
                    putExtra("common_list", scheduleBean)
                })
                // Rebinds only when a marker was actually cleared, which avoids a needless
                // refresh.
                datas.firstOrNull { it.showAdd }?.let {
                    it.showAdd = false
                    notifyDataSetChanged()
                }
            }

        }
    }


}
