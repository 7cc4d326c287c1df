/*
 * Edits one course time slot: its start hour, duration and repeat days. initData copies the
 * incoming CourseTimeBean into the working timeBean and collects the other occupied schedule
 * cells. Each wheel change, and each loop-day result, re-runs checkConflictTime, which updates the
 * time label and decides whether save is enabled. Save and delete either finish at once (add mode)
 * or call ClassRepository first (info mode). Both then finish with RESULT_OK, and only save
 * carries the edited bean.
 */
package com.dralevo.robot.ui.table

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.entity.CourseTimeBean
import com.dralevo.robot.entity.ScheduleBean
import com.dralevo.robot.entity.ScheduleDateBean
import com.dralevo.robot.net.repository.ClassRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.util.isEqualsContent
import com.dralevo.robot.view.wheel.WheelPicker

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_edit_time.*

class EditTimeActivity : BaseActivity() {
    override fun getLayoutResId(): Int =R.layout.activity_edit_time

    override fun addPresenter(): BasePresenter? =null
    
    override fun initView() {
        // Save starts disabled. Only checkConflictTime turns it on, so the user must change a
        // wheel or the loop days before saving.
        tv_save.isEnabled=false
    }

    override fun initData() {
        oldTimeBean = intent.getSerializableExtra("common_key") as? CourseTimeBean
        oldTimeBean?.let {
            // Fields are copied one by one, and loop_day by addAll, so later edits to timeBean
            // leave oldTimeBean as the baseline that checkConflictTime compares against.
            timeBean.start_time = it.start_time
            timeBean.class_time_id = it.class_time_id
            timeBean.duration = it.duration
            timeBean.loop_day.addAll(it.loop_day)
        }
        val scheduleBean= intent.getSerializableExtra("common_list") as? ScheduleBean
        scheduleBean?.let {
            // Keeps cells that have an id or show the add button, minus those this slot itself
            // fills, so the slot never conflicts with itself. For example, a slot at a given time
            // on Monday drops the Monday cell at that time.
            selectClass.addAll(it.scheduleList.filter { (it.id.isNotEmpty() || it.showAdd) && !(timeBean.loop_day.contains(it.dayOfWeek)&&timeBean.start_time==it.time) })
            wheel_select_hour.data=it.timeList
            wheel_select_hour.selectedItemPosition = it.timeList.indexOf(timeBean.start_time)
        }

        val durations = arrayListOf("60", "45", "30")
        wheel_select_duration.data = durations
        val durationIndex = durations.indexOf(timeBean.duration.toString())
        // A duration not in the list, such as 90, only shows "60" on the wheel. timeBean.duration
        // keeps its own value until the wheel is moved.
        wheel_select_duration.selectedItemPosition = if (durationIndex == -1) 0 else durationIndex
        tv_time.text = ScheduleActivity.formatDuration(timeBean.start_time, timeBean.duration)
        tv_week.text = ScheduleActivity.getLoopDayString(timeBean.loop_day)
    }

    override fun bindEvent() {
        wheel_select_hour.setOnItemSelectedListener { picker, data, position ->
            timeBean.start_time = data.toString()
            checkConflictTime()
        }
        wheel_select_duration.setOnItemSelectedListener { picker, data, position ->
            timeBean.duration = Integer.parseInt(data.toString()) 
            checkConflictTime()
        }
        val onClickListener = View.OnClickListener {
            when (it.id) {
                R.id.tv_week -> {
                    startActivityForResult(Intent(this, SelectLoopDayActivity::class.java).apply {
                        // Sends the current days so the picker screen starts from them. The chosen
                        // days come back through onActivityResult.
                        putExtra("common_list", timeBean.loop_day as ArrayList<String>)
                    }, Activity.RESULT_FIRST_USER)
                }
                R.id.tv_quit -> {
                    // This flag only changes the warning text, to say the course will leave the
                    // timetable.
                    val canDeleteWeek = intent.getBooleanExtra("common_boolean", false)
                    DialogFactory.showChooseDialog(this, "", if (canDeleteWeek) "这是最后一个时间段，删除后将会把该课程从课表中移除" else "确定要删除这个时间段的课程？", "暂时不用", "确定删除") {
                        if (it == DialogInterface.BUTTON_POSITIVE) {
                            // Add mode has nothing stored on the server yet, so it finishes at
                            // once. Info mode deletes on the server first and finishes only when
                            // that succeeds; otherwise it shows the server message or a network
                            // error.
                            when (intent.getIntExtra("intent_type", EDIT_TYPE_ADD)) {
                                EDIT_TYPE_ADD -> {
                                    setEditResult(false)
                                }
                                EDIT_TYPE_INFO -> {
                                    oldTimeBean?.class_time_id?.let {
                                        ClassRepository.requestDelCourseTime(it)
                                                .subscribe(
                                                        {
                                                            if (it.isSuccess) {
                                                                setEditResult(false)
                                                            } else {
                                                                showToast(it.msg)
                                                            }
                                                        },
                                                        {
                                                            showNetErrorToast()
                                                        }
                                                )
                                    }
                                }
                            }
                        }
                    }
                }
                R.id.tv_save -> {
                    when (intent.getIntExtra("intent_type", EDIT_TYPE_ADD)) {
                        EDIT_TYPE_ADD -> {
                            setEditResult(true)
                        }
                        EDIT_TYPE_INFO -> {
                            // Info mode saves on the server first and returns the bean only after
                            // success. Add mode hands the bean straight back for the caller to
                            // store.
                            ClassRepository.requestEditCourseTime(timeBean)
                                    .subscribe(
                                            {
                                                if (it.isSuccess) {
                                                    setEditResult(true)
                                                } else {
                                                    showToast(it.msg)
                                                }
                                            },
                                            {
                                                showNetErrorToast()
                                            }
                                    )
                        }
                    }
                }
            }
        }
        tv_week.setOnClickListener(onClickListener)
        tv_save.setOnClickListener(onClickListener)
        tv_quit.setOnClickListener(onClickListener)
    }

    // With result true, the edited timeBean goes back under common_key. With false, RESULT_OK
    // comes back with no bean, which is how both delete paths report a removal.
    fun setEditResult(result: Boolean) {
        setResult(Activity.RESULT_OK, Intent().apply {
            if (result) putExtra("common_key", timeBean)
        })
        finish()
    }

    private fun checkConflictTime() {
        // A conflict is another cell with the same start time on any selected day. Duration is not
        // compared, so overlapping but differently timed slots pass.
        val conflict = selectClass.any { it.time == timeBean.start_time && timeBean.loop_day.contains(it.dayOfWeek) }
        if (conflict) {
            tv_time.text = "与已有课程冲突"
            tv_time.setTextColor(ContextCompat.getColor(this, R.color.tip_num))
        } else {
            tv_time.text = ScheduleActivity.formatDuration(timeBean.start_time, timeBean.duration)
            tv_time.setTextColor(ContextCompat.getColor(this, R.color.text_main))
        }
        // The slot counts as unchanged only when equals() matches and loop_day holds the same
        // contents. Moving the hour away and back therefore disables save again.
        val isEquals = oldTimeBean?.run {
            timeBean == this && timeBean.loop_day.isEqualsContent(this.loop_day)
        } ?: false
        // Editing an existing slot needs no conflict and a real change; a new slot needs only no
        // conflict.
        tv_save.isEnabled = 
            if (oldTimeBean != null) {
                !conflict&&!isEquals
            } else {
                !conflict
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val loopDays = data.getSerializableExtra("common_list") as List<String>
            // Replaces the contents in place, so timeBean keeps the same list object.
            timeBean.loop_day.clear()
            timeBean.loop_day.addAll(loopDays)
            tv_week.text = ScheduleActivity.getLoopDayString(timeBean.loop_day)
            checkConflictTime()
        }
    }

    // Untouched copy of the slot as received; it stays null when adding a new slot.
    var oldTimeBean: CourseTimeBean? = null
    // Other occupied cells used for conflict checks; filled once in initData.
    private val selectClass= mutableListOf<ScheduleDateBean>()
    
    var timeBean= CourseTimeBean()

    companion object {
        const val EDIT_TYPE_ADD = 100
        const val EDIT_TYPE_INFO = 101
    }

    
}
