/*
 * Collects a course and its weekly time slots and submits them to add the course to a timetable.
 * It is opened in one of two ways. With a ScheduleBean, the existing weekly grid is reused and an
 * optional tapped cell becomes the first slot. With a course id and title, the grid is fetched and
 * rebuilt in loadSchedule. The grid is handed to ScheduleActivity and EditTimeActivity, and their
 * results are merged back in onActivityResult, which edits addCourseBean.time, re-sorts it,
 * refreshes timeAdapter and re-evaluates whether saving is allowed.
 */
package com.dralevo.robot.ui.table

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.entity.AddCourseBean
import com.dralevo.robot.entity.CourseTimeBean
import com.dralevo.robot.entity.ScheduleBean
import com.dralevo.robot.entity.ScheduleDateBean
import com.dralevo.robot.net.repository.ClassRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.observeOnIO
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.util.isEqualsContent

import io.reactivex.Observable

import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_course_detail.*

class AddCourseActivity : BaseActivity() {

    // Weekly grid of cells (hour × day). It is set from the intent, or created empty and filled by
    // loadSchedule, and it is replaced by the bean returned from ScheduleActivity.
    internal lateinit var scheduleBean: ScheduleBean
    // Payload sent on save: course id, title and the list of time slots shown by timeAdapter.
    internal val addCourseBean = AddCourseBean()

    private lateinit var loadPageHolder: LoadPageHolder
    private lateinit var headView: View
    private lateinit var footerView: View
    // The slot whose row was last tapped; the REQUEST_CODE_CHANGE_TIME result is applied to this
    // object.
    private var editBean: CourseTimeBean? = null
    // Must stay declared after addCourseBean, since it reads addCourseBean.time during
    // construction; every later change to that list is followed by notifyDataSetChanged.
    private val timeAdapter = ClassTimeAdapter(addCourseBean.time)

    private lateinit var tvAddCourse: TextView
    private lateinit var tvSave: View

    // Request codes that let onActivityResult tell apart the course picker, the grid picker and
    // the slot editor.
    companion object {

        const val REQUEST_CODE_COURSE = 100

        const val REQUEST_CODE_ADD_TIME = 101

        const val REQUEST_CODE_CHANGE_TIME = 102

    }

    override fun addPresenter(): BasePresenter? {
        return null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_course_detail
    }

    override fun initView() {
        // Inflated against recycler_view without attaching, so they get its layout params and are
        // added later as adapter header and footer.
        headView = layoutInflater.inflate(R.layout.item_add_course_head, recycler_view, false)
        footerView = layoutInflater.inflate(R.layout.item_course_detail_footer, recycler_view, false)
        tvSave = footerView.findViewById(R.id.tv_save)
        tvAddCourse = headView.findViewById<TextView>(R.id.tv_add_course)
        loadPageHolder = LoadPageHolder(this, title_bar)
    }

    override fun initData() {
        title_bar.setTitleText("添加")
        // Stays disabled until an OK result in onActivityResult finds both a course id and at
        // least one slot, even when a slot is preselected below.
        tvSave.isEnabled = false
        var extra = intent.getSerializableExtra("common_list")
        // A ScheduleBean extra means the grid is already known and no request is made; otherwise
        // the course is known and the grid must be loaded.
        if (extra is ScheduleBean) {
            this.scheduleBean = extra
            extra = intent.getSerializableExtra("common_key")
            // The tapped cell becomes one slot at that cell's time, repeating on that cell's day.
            if (extra is ScheduleDateBean) {
                val courseTimeBean = CourseTimeBean(extra.time)
                courseTimeBean.loop_day.add(extra.dayOfWeek)
                addCourseBean.time.add(courseTimeBean)
            }
        } else {
            val courseId = intent.getStringExtra("common_id")
            val courseTitle = intent.getStringExtra("common_key")
            addCourseBean.course_id = courseId
            addCourseBean.course_title = courseTitle
            tvAddCourse.text = addCourseBean.course_title
            // Created empty because loadSchedule writes straight into it and the lateinit field
            // would otherwise be unset.
            scheduleBean = ScheduleBean()
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            loadSchedule()
        }
        timeAdapter.addHeadView(headView)
        timeAdapter.addFooterView(footerView)
        recycler_view.adapter = timeAdapter
    }

    private fun loadSchedule() {
        // Failed or empty responses are dropped after a toast and the ERROR state, so the success
        // callback never runs for them.
        ClassRepository.requestTableList().filter {
            val result = it.isSuccess
            if (result && it.res_data != null) {
                true
            } else {
                showToast(it.msg)
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                false
            }
        }.observeOnIO().map {
            val scheduleListEntity = it.res_data
            val curTime = scheduleListEntity.curTime
            scheduleBean.curTime = curTime
            val calendar = Calendar.getInstance(Locale.getDefault())
            calendar.timeInMillis = curTime
            // Calendar numbers days Sunday=1 through Saturday=7.
            val curDay = calendar.get(Calendar.DAY_OF_WEEK)
            val classEntityList = scheduleListEntity.class_list
            // Throwing here routes to the error callback, which shows the ERROR state.
            if (classEntityList.isNullOrEmpty()) {
                throw  Exception("class_list is null or empty")
            }
            val timeList = scheduleBean.timeList
            timeList.clear()
            timeList.addAll(classEntityList.map { it.hour })
            scheduleBean.scheduleList.clear()
            // Builds seven cells per hour row, row-major, with today's day as the first column.
            // For curDay=5: j=0 gives 4, j=2 gives 6, and j=3 gives 7, which wraps to 0, so day
            // strings run "0".."6".
            timeList.forEachIndexed { i, time ->
                var sub = 0
                for (j in 0 until 7) {
                    sub = curDay + j - 1
                    if (sub > 6) {
                        sub -= 7
                    }
                    scheduleBean.scheduleList.add(ScheduleDateBean(i, time, sub.toString()))
                }
            }
            classEntityList
        }.flatMap {
            Observable.fromIterable(it)
        }.map {
            val classes = it.classes
            if (!classes.isNullOrEmpty()) {
                val scheduleDateList = scheduleBean.scheduleList
                // Cells of this row are found by string equality of the hour.
                val list = scheduleDateList.filter { element -> element.time == it.hour }
                classes.forEach { classEntity ->
                    for (day in classEntity.loop_day.split(",")) {
                        val scheduleDate = list.firstOrNull {
                            day == it.dayOfWeek
                        }
                        scheduleDate?.apply {
                            id = classEntity.class_series_id
                            title = classEntity.series_title
                        }
                    }
                }
            }
            // One Unit is emitted per class entity, so the success callback and the SUCCESS state
            // run once per entity rather than once overall.
            Unit
        }.observeOnUI().bindToLifeEvent(Lifecycle.Event.ON_DESTROY).subscribe({
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        }, {
            it.printStackTrace()
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
        })
    }

    override fun bindEvent() {
        // One listener is shared by the add-course text, the save button and the header's add-time
        // view, and it dispatches on view id.
        val view = View.OnClickListener {
            when (it.id) {
                R.id.tv_add_course -> startActivityForResult(Intent(this, SelectCourseActivity::class.java), REQUEST_CODE_COURSE)
                R.id.tv_add_time -> {
                    if (addCourseBean.course_title.isEmpty()) {
                        showToast("请先添加课程")
                    } else {
                        val intent = Intent(this, ScheduleActivity::class.java)
                        // Passes the grid and title; the returned grid marks chosen cells with
                        // showAdd, which REQUEST_CODE_ADD_TIME reads.
                        intent.putExtra("schedule_type", 1)
                        intent.putExtra("common_list", scheduleBean)
                        intent.putExtra("common_key", addCourseBean.course_title)
                        startActivityForResult(intent, REQUEST_CODE_ADD_TIME)
                    }
                }
                R.id.tv_save -> {
                    showProgressDialog("添加中...")
                    // On success the screen closes; a server-side failure keeps it open with the
                    // server message.
                    ClassRepository.requestAddCourseToTable(addCourseBean).subscribe({
                        dismissProgressDialog()
                        if (it.isSuccess) {
                            showToast("添加成功")
                            finish()
                        } else {
                            showToast(it.msg)
                        }
                    }, {
                        showNetErrorToast()
                    })
                }
            }
        }
        tvAddCourse.setOnClickListener(view)
        tvSave.setOnClickListener(view)
        headView.findViewById<View>(R.id.tv_add_time).setOnClickListener(view)
        // Remembers the tapped slot in editBean so the edit result can be applied to that same
        // object.
        timeAdapter.setOnItemClickListener { _, position ->
            val intent = Intent(this@AddCourseActivity, EditTimeActivity::class.java)
            editBean = addCourseBean.time[position]
            intent.putExtra("common_list", scheduleBean)
            intent.putExtra("common_key", editBean)
            intent.putExtra("intent_type", EditTimeActivity.EDIT_TYPE_ADD)
            startActivityForResult(intent, REQUEST_CODE_CHANGE_TIME)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are ignored, including the save-button check at the end.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_CODE_COURSE -> {
                    val courseId = data.getStringExtra("common_id")
                    // Missing extras become empty strings, which keeps save disabled.
                    addCourseBean.course_id = courseId ?: ""
                    val courseTitle = data.getStringExtra("common_key")
                    addCourseBean.course_title = courseTitle ?: ""
                    tvAddCourse.text = addCourseBean.course_title
                }
                REQUEST_CODE_ADD_TIME -> {
                    val extra = data.getSerializableExtra("common_list")
                    if (extra is ScheduleBean) {
                        this.scheduleBean = extra
                        val scheduleList = scheduleBean.scheduleList
                        // Every cell marked showAdd becomes a single-day slot at that cell's time.
                        val list = scheduleList.filter {
                            it.showAdd
                        }.map {
                            val timeBean = CourseTimeBean(it.time)
                            timeBean.loop_day.add(it.dayOfWeek)
                            timeBean
                        }
                        val time = addCourseBean.time
                        // Keeps only existing slots that equal some newly selected slot under
                        // CourseTimeBean's equals, and clears their days so they are rebuilt from
                        // the selection; slots with no selected counterpart are dropped.
                        val oldList = time.filter {
                            if (list.contains(it)) {
                                it.loop_day.clear()
                                true
                            } else {
                                false
                            }
                        } as MutableList<CourseTimeBean>
                        // Each selected slot either merges its day into an equal kept slot, with
                        // days added and sorted only when not already present, or is appended. So
                        // two selected cells that compare equal, with days "1" and "3", end as one
                        // slot with both days.
                        list.forEach { newCourseTime ->
                            val indexOf = oldList.indexOf(newCourseTime)
                            if (indexOf != -1) {
                                val loopDay = oldList[indexOf].loop_day
                                newCourseTime.loop_day.apply {
                                    if (!loopDay.containsAll(this)) {
                                        loopDay.addAll(this)
                                        loopDay.sort()
                                    }
                                }
                            } else {
                                oldList.add(newCourseTime)
                            }
                        }
                        // Replaces the list contents in place and sorts them by CourseTimeBean's
                        // ordering.
                        time.clear()
                        time.addAll(oldList)
                        time.sort()
                        timeAdapter.notifyDataSetChanged()
                    }
                }
                REQUEST_CODE_CHANGE_TIME -> {
                    val scheduleList = scheduleBean.scheduleList
                    val oldBean = editBean
                    // A returned "common_key" means the slot was edited; its absence means it was
                    // deleted.
                    if (data.hasExtra("common_key")) {
                        //保存编辑的数据
                        val newBean = data.getSerializableExtra("common_key") as CourseTimeBean
                        if (oldBean != null) {
                            if (oldBean != newBean) {
                                //循环时间不一样
                                scheduleList.forEach { date ->
                                    // 如果新时间包含日程的星期，且时间相同
                                    if (date.time == newBean.start_time && newBean.loop_day.contains(date.dayOfWeek)) {
                                        // 显示添加
                                        date.showAdd = true
                                    } else if (date.time == oldBean.start_time && oldBean.loop_day.contains(date.dayOfWeek)) {
                                        // 如果原时间包含日程的星期，且时间相同
                                        // 隐藏添加
                                        date.showAdd = false
                                    }
                                }
                                // Copies the edit into the existing object, so the entry already
                                // in addCourseBean.time changes without touching the list.
                                oldBean.start_time = newBean.start_time
                                oldBean.duration = newBean.duration
                                oldBean.loop_day.clear()
                                oldBean.loop_day.addAll(newBean.loop_day)
                            } else if (!isEqualsContent(oldBean.loop_day, newBean.loop_day)) {
                                //时间内容不一样
                                val curList = scheduleList.filter { date ->
                                    date.time == oldBean.start_time
                                }
                                // Only cells at the unchanged start time can differ here, so only
                                // they are toggled.
                                curList.forEach {
                                    // 显示或隐藏添加
                                    if (newBean.loop_day.contains(it.dayOfWeek)) {
                                        it.showAdd = true
                                    } else if (oldBean.loop_day.contains(it.dayOfWeek)) {
                                        it.showAdd = false
                                    }
                                }
                                oldBean.loop_day.clear()
                                oldBean.loop_day.addAll(newBean.loop_day)
                            }
                        }
                    } else {
                        // 删除对应的星期
                        if (oldBean != null) {
                            // Removed by equals, and the grid cells it covered are un-marked so
                            // ScheduleActivity no longer shows them as chosen.
                            addCourseBean.time.remove(oldBean)
                            scheduleList.forEach {
                                if (oldBean.loop_day.contains(it.dayOfWeek) && it.time == oldBean.start_time) {
                                    it.showAdd = false
                                }
                            }
                        }
                    }
                    // Runs after both edit and delete, keeping the list ordered before the
                    // refresh.
                    addCourseBean.time.sort()
                    timeAdapter.notifyDataSetChanged()
                }
            }
            // Saving needs both a course id and at least one slot; a title alone is not enough.
            tvSave.isEnabled = addCourseBean.course_id.isNotEmpty() && addCourseBean.time.isNotEmpty()
        }
    }
}
