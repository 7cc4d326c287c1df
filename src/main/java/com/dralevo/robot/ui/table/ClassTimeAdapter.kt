/*
 * Binds each CourseTimeBean to an item_course_time row, showing its time range and repeat days.
 */
package com.dralevo.robot.ui.table

import android.widget.TextView
import com.dralevo.robot.R
import com.dralevo.robot.entity.CourseTimeBean
import com.zh.adapterhelperlibrary.BaseRvAdapter
import com.zh.adapterhelperlibrary.BaseViewHolder

class ClassTimeAdapter(listData: MutableList<CourseTimeBean>) : BaseRvAdapter<CourseTimeBean, BaseViewHolder>(
    R.layout.item_course_time,listData){

    override fun convert(helper: BaseViewHolder, item: CourseTimeBean) {
        val tvTime: TextView = helper.getView(R.id.tv_time)
        val tvRepeat: TextView = helper.getView(R.id.tv_repeat)

        // Formatting of start time plus duration and of loop days is shared with ScheduleActivity,
        // so rows match that screen's text.
        tvTime.text= ScheduleActivity.formatDuration(item.start_time,item.duration)
        tvRepeat.text= ScheduleActivity.getLoopDayString(item.loop_day)
    }


}
