/*
 * Shows a weekly timetable in two modes chosen by the schedule_type extra. Mode 0 fetches the
 * user's table from ClassRepository each time the screen starts. Mode 1 takes a ScheduleBean from
 * the intent, shows it for picking, and returns it as the result on confirm. Both modes share one
 * scheduleBean: its timeList drives TimeAdapter's hour labels and its scheduleList backs the grid
 * adapter, and loadSchedule refills those lists in place and then notifies both adapters.
 * setTableTitle fills the column headers from a server time and returns the weekday that lays out
 * the grid's day columns.
 */
package com.dralevo.robot.ui.table

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.entity.ScheduleBean
import com.dralevo.robot.entity.ScheduleDateBean
import com.dralevo.robot.net.repository.ClassRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.util.ChatUtil
import com.dralevo.robot.util.isEqualsContent
import com.dralevo.robot.widget.TitleBar
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_schedule.*

import java.util.Calendar
import java.util.Locale

class ScheduleActivity : BaseActivity() {
    /**
     * 0- 课表编座 1- 选择
     */
    private var type = 0

    /**
     * Taken from the status of the last loaded table and handed to CoursesSetActivity, so it stays
     * false until a load has set it.
     */
    private var scheduleOpen = false

    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Set in initData in both modes; the adapters keep this same instance, so loadSchedule mutates
     * its lists rather than replacing it.
     */
    private lateinit var scheduleBean:ScheduleBean

    companion object {
        /**
         * For 60 minutes the range ends at the next whole hour, e.g. ("9", 60) gives 9:00-10:00;
         * any other duration ends within the same hour at ChatUtil.formatNum(duration) minutes.
         */
        fun formatDuration(start_time: String, duration: Int): String {
            return "$start_time:00-" + if (duration == 60) {
                "${start_time.toInt() + 1}:00"
            } else {
                "$start_time:${ChatUtil.formatNum(duration)}"
            }
        }

        const val SCHEDULE_TYPE = "schedule_type"

        /**
         * Returns a preset label when the list matches everyday, workday or weekends by
         * isEqualsContent; otherwise joins each day's weekMap label with commas in list order.
         */
        fun getLoopDayString(loopDay: List<String>): String {
            return if (loopDay.isEqualsContent(everyday)) {
                "每天"
            } else if (loopDay.isEqualsContent(workday)) {
                "工作日"
            } else if (loopDay.isEqualsContent(weekends)) {
                "周末"
            } else {
                var builder = StringBuilder()
                for ((index, weekStr) in loopDay.withIndex()) {
                    builder.append(weekMap[weekStr])
                    if (index != loopDay.lastIndex) {
                        builder.append(",")
                    }
                }
                builder.toString()
            }
        }
    }

    //课和课之间的分割颜色
    private val bgColors = arrayListOf<Int>(
            Color.parseColor("#96DF6C"),
            Color.parseColor("#6FA0FF"),
            Color.parseColor("#FF8E77"),
            Color.parseColor("#FFA044"),
            Color.parseColor("#B994FF"),
            Color.parseColor("#4CDEE0"),
            Color.parseColor("#FF95CD")
    )

    override fun getLayoutResId(): Int {
        return R.layout.activity_schedule
    }

    override fun addPresenter(): BasePresenter? {
        return null
    }

    override fun initView() {
        // The holder is attached to title_bar and given the same background color for all three
        // states; loadSchedule drives its loadState.
        loadPageHolder = LoadPageHolder(this, title_bar).setLoadViewBackground(ContextCompat.getColor(this, R.color.background))
                .setEmptyViewBackground(ContextCompat.getColor(this, R.color.background))
                .setErrorViewBackground(ContextCompat.getColor(this, R.color.background))
    }

    override fun initData() {
        // Defaults to 0, the user's own table.
        type = intent.getIntExtra(SCHEDULE_TYPE, 0)
        when (type) {
            0 -> {
                //我的课表
                scheduleBean = ScheduleBean()
                title_bar.setTitleText("我的课表")
                // The settings page gets the scheduleOpen value current at click time.
                title_bar.setRightImageAndClick(0, "课表设置", View.OnClickListener {
                    startActivity(Intent(this, CoursesSetActivity::class.java).apply {
                        putExtra("common_key", scheduleOpen)
                    })
                })
                // Adapters are bound to the still-empty bean; the grid fills in once loadSchedule
                // refills its lists and notifies them.
                rv_schedule.adapter = NormalClassAdapter(this, scheduleBean)
                rv_time.adapter = TimeAdapter()
            }
            1 -> {
                //选择
                title_bar.setTitleText("选择时间")
                val serializableExtra = intent.getSerializableExtra("common_list")
                // Selection mode needs the caller's ScheduleBean in common_list; without it the
                // screen shows an error toast and closes.
                if (serializableExtra is ScheduleBean) {
                    scheduleBean = serializableExtra
                    // Headers come from the bean's stored curTime, since this mode does no network
                    // load.
                    setTableTitle(scheduleBean.curTime)

                    rv_time.adapter = TimeAdapter()
                    rv_schedule.adapter = SelectClassAdapter(this,scheduleBean,intent.getStringExtra("common_key"))
                    // Confirm returns, with RESULT_OK, the same scheduleBean instance the grid
                    // adapter was given.
                    title_bar.setRightImageAndClick(0, "确定", View.OnClickListener {
                        val data = Intent().apply {
                            putExtra("common_list", scheduleBean)
                        }
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    })
                } else {
                    showToast("参数错误")
                    finish()
                }
            }
        }
    }

    override fun bindEvent() {
    }

    override fun onStart() {
        super.onStart()
        // Reloads on every start, so the table refreshes after coming back from another screen
        // such as CoursesSetActivity; selection mode never loads.
        if (type == 0) {
            loadSchedule()
        }
    }

    private fun loadSchedule() {
        // Set from setTableTitle's result (Calendar day, 1 = Sunday) in one step and read in the
        // later grid-building step.
        var todayOfWeek = 0
        loadPageHolder.loadState = LoadPageHolder.LoadState.LOADING
        // A failed or empty response shows its message, sets ERROR and is filtered out, so neither
        // subscribe callback runs for it.
        ClassRepository.requestTableList().filter {
            if (it.isSuccess() && it.res_data != null) {
                true
            } else {
                showToast(it.msg)
                loadPageHolder.loadState = LoadPageHolder.LoadState.ERROR
                false
            }
        }.map {
            it.res_data
        }.map {
            scheduleBean.curTime = it.curTime
            // On the main thread, as setTableTitle writes TextViews.
            todayOfWeek = setTableTitle(it.curTime)
            val list = it.class_list
            scheduleOpen = it.status
            // An empty class list becomes an error that reaches the error callback; curTime, the
            // headers and scheduleOpen have already been updated by then.
            if (list.isNullOrEmpty()) {
                throw Exception("class_list is null or empty")
            }
            list!!
        }.observeOnUI().map {
            // the lists the RecyclerViews read are refilled on the main thread, where they read them
            scheduleBean.run {
                timeList.clear()
                // One grid row per response entry, in response order.
                timeList.addAll(it.map { it.hour })
                scheduleList.clear()

                //0 是星期天 所以就是当前星期几
                //填满一个星期有值的空表格
                for (t in timeList.withIndex()) {
                    for (w in 0..6) {
                        // Columns start at today: with todayOfWeek 3 (Tuesday), w = 0..6 gives 2,
                        // 3, 4, 5, 6, then 7 and 8 wrap to 0 and 1, matching the 0-is-Sunday day
                        // strings.
                        var dayOfWeek = todayOfWeek + w - 1
                        if (dayOfWeek > 6) {
                            dayOfWeek -= 7
                        }
                        // Seven cells per hour in column order, so scheduleList is row-major.
                        scheduleList.add(ScheduleDateBean(t.index, t.value, dayOfWeek.toString()))
                    }
                }

                //课程 区分的索引
                val map = HashMap<String, Int>()
                // The counter is raised before use, so the first series gets bgColors' second
                // color, and the first color appears only after wrapping past the seventh.
                var colorIndex = 0

                //填充有课程的内容
                for (ti in it) {
                    if (ti.classes.isNullOrEmpty()) {
                        continue
                    }
                    // Cells of this hour's row; if an hour appears twice, firstOrNull below picks
                    // the first row's cell.
                    val rowCells = scheduleList.filter {
                        it.time == ti.hour
                    }
                    for (t in ti.classes!!) {//循环每门课
                        // loop_day is a comma list of day strings; days with no cell in this row
                        // are skipped.
                        val split = t.loop_day.split(",")
                        for (day in split) {
                            val cell = rowCells.firstOrNull {
                                it.dayOfWeek == day
                            }
                            if (cell != null) {
                                // When several classes land on one cell, the last one written
                                // keeps its id and title.
                                cell.id = t.class_series_id
                                cell.title = t.series_title

                                // Each series id keeps a single color, so all its cells look
                                // alike.
                                if (!map.containsKey(cell.id)) {
                                    colorIndex++

                                    if (colorIndex >= bgColors.size) {
                                        colorIndex = 0
                                    }
                                    cell.color = bgColors.get(colorIndex)
                                    map.put(cell.id, cell.color)
                                } else {
                                    cell.color = map.get(cell.id)!!
                                }
                            }

                        }
                    }
                }
            }
        }.observeOnUI().bindToLifeEvent(Lifecycle.Event.ON_DESTROY).subscribe({
            // SUCCESS is set before both adapters redraw from the refilled lists.
            loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS
            rv_time.adapter.notifyDataSetChanged()
            rv_schedule.adapter.notifyDataSetChanged()
        }, {
            it.printStackTrace()
            // Adapters are still notified on error, since the lists may already have been changed
            // before the failure.
            rv_time.adapter.notifyDataSetChanged()
            rv_schedule.adapter.notifyDataSetChanged()
            loadPageHolder.loadState = LoadPageHolder.LoadState.ERROR
        })
    }

    /**
     * Reads curTime's weekday in the default time zone and labels the six columns after today:
     * with weekDay 3 (Tuesday), days 4 to 7 give Wed to Sat, then 8 and 9 wrap to Sun and Mon. It
     * writes TextViews, so it must run on the main thread.
     */
    private fun setTableTitle(curTime: Long): Int {
        val weekDayMap = hashMapOf<Int, String>(
                Calendar.SUNDAY to "周日",
                Calendar.MONDAY to "周一",
                Calendar.TUESDAY to "周二",
                Calendar.WEDNESDAY to "周三",
                Calendar.THURSDAY to "周四",
                Calendar.FRIDAY to "周五",
                Calendar.SATURDAY to "周六"
        )

        // weekDay + 6 is at most 13, so subtracting 7 once always lands in 1..7.
        val getDayTitle: (Int) -> String? = { d ->
            weekDayMap.get(if (d > Calendar.SATURDAY) d - Calendar.SATURDAY else d)
        }

        val ca = Calendar.getInstance(Locale.getDefault())
        ca.setTimeInMillis(curTime)

        val weekDay = ca.get(Calendar.DAY_OF_WEEK)

        tv_title_1.text = getDayTitle.invoke(weekDay + 1)
        tv_title_2.text = getDayTitle.invoke(weekDay + 2)
        tv_title_3.text = getDayTitle.invoke(weekDay + 3)
        tv_title_4.text = getDayTitle.invoke(weekDay + 4)
        tv_title_5.text = getDayTitle.invoke(weekDay + 5)
        tv_title_6.text = getDayTitle.invoke(weekDay + 6)
        return weekDay
    }

    /**
     * Its item count follows the bean's timeList, so it needs notifyDataSetChanged after each
     * reload.
     */
    private inner class TimeAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(this@ScheduleActivity, layoutInflater.inflate(R.layout.item_schedule_time, parent, false))
        }

        override fun getItemCount(): Int {
            return scheduleBean.timeList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val tv_time = holder.getView<TextView>(R.id.tv_schedule_time)
            tv_time.text = scheduleBean.timeList.get(position) + ":00"
        }
    }

}
