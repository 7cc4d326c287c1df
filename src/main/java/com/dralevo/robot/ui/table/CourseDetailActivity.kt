/*
 * Shows one course series: a header with its details, a list of its weekly class times, and a
 * footer with a quit action. initData reads the ScheduleBean from the intent, requests the course
 * info, fills the header and timeList, and only then attaches the adapter. Tapping a time row
 * stores that row in editBean and opens EditTimeActivity. onActivityResult then uses editBean to
 * update or remove that entry in place and to adjust the matching slots in
 * scheduleBean.scheduleList. timeList, editBean and scheduleBean are the state shared between
 * these steps.
 */
package com.dralevo.robot.ui.table

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.entity.CourseTimeBean
import com.dralevo.robot.entity.ScheduleBean
import com.dralevo.robot.net.repository.ClassRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity
import com.dralevo.robot.util.GlideUtil
import com.dralevo.robot.util.isEqualsContent
import com.zh.adapterhelperlibrary.callback.OnItemClickListener
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_course_detail.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class CourseDetailActivity : BaseActivity() {

    /**
     * Assigned in initData from the "common_list" extra; if that extra is not a ScheduleBean, the
     * activity finishes before anything reads it.
     */
    private lateinit var scheduleBean: ScheduleBean

    private val timeList = ArrayList<CourseTimeBean>()
    /**
     * The adapter is built over timeList, which is only changed in place and then followed by
     * notifyDataSetChanged, so the list must not be replaced with a new instance.
     */
    private val adapter = ClassTimeAdapter(timeList)

    private lateinit var headView: View
    private lateinit var footerView: View
    private lateinit var tvQuit: View

    /**
     * The time row last opened for editing; onActivityResult compares it with the returned bean
     * and then mutates or removes this same object.
     */
    private var editBean: CourseTimeBean? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_course_detail
    }


    override fun initView() {
        // Inflated against recycler_view with attachToRoot false, so the views get layout params
        // but are added later by the adapter as header and footer.
        headView = layoutInflater.inflate(R.layout.item_course_detail_head, recycler_view, false)
        footerView = layoutInflater.inflate(R.layout.item_course_detail_footer, recycler_view, false)
        tvQuit = footerView.findViewById<View>(R.id.tv_quit)
        // This screen shows the quit action in the footer and hides the save action.
        tvQuit.visibility = View.VISIBLE
        val save = footerView.findViewById<View>(R.id.tv_save)
        save.visibility = View.GONE
    }

    override fun initData() {
        val intentObj = intent.getSerializableExtra("common_list")
        if (intentObj is ScheduleBean) {
            scheduleBean = intentObj
        } else {
            finish()
            return
        }

        title_bar.setTitleText("课程信息")

        adapter.addHeadView(headView)
        adapter.addFooterView(footerView)

        val seriesId = intent.getStringExtra("common_id")

        // The adapter is assigned only on a successful response with data, so after a failure or
        // network error the list stays without an adapter.
        ClassRepository.requestCourseInfo(seriesId).subscribe(Consumer {
            if (it.isSuccess && it.res_data != null) {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val bean = it.res_data
                // The series id is kept in the header's tag for the play button; until this
                // response arrives the tag is null and tapping play does nothing.
                headView.tag = bean.series_id
                GlideUtil.loadWithoutAnimator(this, bean.img_url, headView.findViewById<ImageView>(R.id.iv_course_image))
                headView.findViewById<TextView>(R.id.tv_course_title).text = bean.series_title
                headView.findViewById<TextView>(R.id.tv_desc).text = bean.last_course
                headView.findViewById<TextView>(R.id.tv_play_count).text =
                        bean.playing_course_count.toString() + "/" + bean.course_count + "节"
                headView.findViewById<TextView>(R.id.tv_time).text = simpleDateFormat.format(bean.create_time)

                bean.class_time?.let {
                    if (it.isNotEmpty()) {
                        // The same formatter is switched to an unpadded 24-hour pattern, so a
                        // class starting at 09:30 gives "9"; this string is later compared with
                        // each schedule slot's time.
                        simpleDateFormat.applyPattern("H")
                        it.forEach {
                            val courseTimeBean = CourseTimeBean(simpleDateFormat.format(it.start_time), it.class_duration,it.class_time_id)
                            // loop_day arrives comma-separated, e.g. "1,3,5" becomes the three
                            // entries "1", "3" and "5".
                            it.loop_day.split(",").let { courseTimeBean.loop_day.addAll(it) }
                            timeList.add(courseTimeBean)
                        }
                    }
                }
                recycler_view.adapter = adapter
            } else {
                showToast(it.msg)
            }
        }, Consumer {
            showNetErrorToast()
        })
    }

    override fun bindEvent() {
        tvQuit.setOnClickListener {
            DialogFactory.showChooseDialog(this@CourseDetailActivity, "", "退出后将会清空课程表中的该课程的所有时间安排", "暂时不用", "确定退出") {
                if (it == DialogInterface.BUTTON_POSITIVE) {
                    showProgressDialog("请求中...")
                    val seriesId = intent.getStringExtra("common_id")
                    ClassRepository.requestQuitCourses(seriesId, null).subscribe(Consumer {
                        dismissProgressDialog()
                        if (it.isSuccess) {
                            showToast("退出成功")
                            finish()
                        } else {
                            showToast(it.msg)
                        }
                    }, Consumer {
                        showNetErrorToast()
                    })
                }
            }
        }
        headView.findViewById<View>(R.id.tv_play).setOnClickListener {
            val seriesId = headView.tag
            if (seriesId is String && seriesId.isNotEmpty()) {
                val intent = Intent(this, AlbumDetailActivity::class.java)
                intent.putExtra("series_id", seriesId)
                startActivity(intent)
            }
        }

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun itemClick(v: View?, pos: Int) {
                val intent = Intent(this@CourseDetailActivity, EditTimeActivity::class.java)
                editBean = timeList[pos]
                intent.putExtra("intent_type", EditTimeActivity.EDIT_TYPE_INFO)
                intent.putExtra("common_list", scheduleBean)
                // True when this is the course's only remaining time row.
                intent.putExtra("common_boolean", timeList.size == 1)
                intent.putExtra("common_key", editBean)
                startActivityForResult(intent, 1)
            }

        })
    }

    override fun addPresenter(): BasePresenter? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both results are handled only when the editor returns RESULT_OK with data; otherwise
        // editBean and the lists are left as they are.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val scheduleInfoList = scheduleBean.scheduleList
            val oldBean = editBean

            // A returned "common_key" bean means the time was edited; its absence means the edited
            // time was deleted.
            if (data.hasExtra("common_key")) {
                val intentBean = data.getSerializableExtra("common_key") as CourseTimeBean
                oldBean?.also {
                    // This uses CourseTimeBean's equality. When it differs, slots at the new hour
                    // on a new day are marked showAdd. Otherwise, slots at the old hour on an old
                    // day are cleared. A slot that matches both takes the new-time branch because
                    // it is checked first.
                    if (it != intentBean) {
                        scheduleInfoList.forEach {
                            if (it.time == intentBean.start_time && intentBean.loop_day.contains(it.dayOfWeek)) {
                                it.showAdd = true
                            } else if (it.time == oldBean.start_time && oldBean.loop_day.contains(it.dayOfWeek)) {
                                it.showAdd = false
                                it.id = ""
                                it.title = ""
                            }
                        }
                        // The old bean is updated in place, so the same object held in timeList
                        // shows the new values without being replaced.
                        it.start_time = intentBean.start_time
                        it.duration = intentBean.duration
                        it.loop_day.clear()
                        it.loop_day.addAll(intentBean.loop_day)
                    } else {
                        // The beans compare equal, so only the loop days can have changed; just
                        // the slots at the old start hour are checked, and nothing is done if the
                        // days are the same.
                        if (!isEqualsContent(it.loop_day, intentBean.loop_day)) {
                            val filterList = scheduleInfoList.filter {
                                it.time == oldBean.start_time
                            }
                            filterList.forEach {
                                if (intentBean.loop_day.contains(it.dayOfWeek)) {
                                    it.showAdd = true
                                } else if (oldBean.loop_day.contains(it.dayOfWeek)) {
                                    it.showAdd = false
                                    it.id = ""
                                    it.title = ""
                                }
                            }
                            it.loop_day.clear()
                            it.loop_day.addAll(intentBean.loop_day)
                        }
                    }
                }
            } else {
                oldBean?.let {
                    timeList.remove(it)
                    // Removing the last time finishes the screen at once, skipping the slot
                    // clean-up and the re-sort below.
                    if (timeList.size == 0) {
                        finish()
                        return
                    }
                    scheduleInfoList.forEach {
                        if (oldBean.loop_day.contains(it.dayOfWeek) && it.time == oldBean.start_time) {
                            it.showAdd = false
                            it.id = ""
                            it.title = ""
                        }
                    }
                }
            }
            // Sorts by CourseTimeBean's natural order, so an edited start time moves the row to
            // its new position before the list is redrawn.
            timeList.sort()
            adapter.notifyDataSetChanged()
        }
    }
}
