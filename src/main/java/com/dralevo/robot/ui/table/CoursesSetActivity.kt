/*
 * A timetable settings screen. It has a switch whose starting state comes from the launching
 * intent, a row that opens the course list, and a row that clears every course after the user
 * confirms. Switch changes and the clear request go through ClassRepository, and a toast reports
 * each result.
 */
package com.dralevo.robot.ui.table

import android.content.DialogInterface
import android.content.Intent
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.net.repository.ClassRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.util.ToastUtil
import kotlinx.android.synthetic.main.activity_courses_set.*

/**
 * Description :课表设置页
 */

class CoursesSetActivity : BaseActivity() {

    // Created in initData over title_bar. Only the clear flow uses it, and it relies on initData
    // having assigned it first.
    private lateinit var loadPageHolder: LoadPageHolder

    override fun addPresenter(): BasePresenter? {
        return null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_courses_set
    }

    override fun initView() {

    }

    override fun initData() {
        loadPageHolder= LoadPageHolder(this, title_bar)
        // A missing "common_key" extra defaults to false, so the switch starts off.
        if(intent.getBooleanExtra("common_key",false)){
            mSwitchButton.setToggleOn()
        }else{
            mSwitchButton.setToggleOff()
        }
    }

    override fun bindEvent() {
        mSwitchButton.setOnToggleChanged{ on ->
            // The new toggle state is sent as "1" for on and "0" for off. When it fails, the switch
            // goes back to where it was.
            ClassRepository.requestSetSwitch(if(on) "1" else "0")
                    .subscribe({
                        // On success the switch keeps the position the user chose, and only a
                        // toast is shown.
                        if (it.isSuccess()) {
                            ToastUtil.showToast("操作成功")
                        } else {
                            ToastUtil.showToast("操作失败")
                            if (on) mSwitchButton.setToggleOff() else mSwitchButton.setToggleOn()
                        }
                    }, {
                        ToastUtil.showToast("操作失败")
                        if (on) mSwitchButton.setToggleOff() else mSwitchButton.setToggleOn()
                    })
        }
        ctl_courses_list.setOnClickListener {
            startActivity(Intent(this,CoursesListActivity::class.java))
        }
        ctl_courses_clear.setOnClickListener {
            DialogFactory.showChooseDialog(this,"清空课表","确定清空课表内所有课程吗",getString(R.string.cancel),getString(R.string.sure)){
                // Only the positive button starts clearing. Cancelling or dismissing the dialog
                // does nothing.
                if(it==DialogInterface.BUTTON_POSITIVE){
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
                    ClassRepository.requestClearCourses()
                            .subscribe({
                                // The state goes back to SUCCESS on any server answer so the
                                // loading view is dismissed. A refused request shows the server's
                                // own msg instead of a fixed text.
                                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                                if (it.isSuccess()) {
                                    ToastUtil.showToast("已清空")
                                } else {
                                    ToastUtil.showToast(it.msg)
                                }
                            }, {
                                // A failed request also resets the state to SUCCESS but shows a
                                // generic failure toast.
                                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                                ToastUtil.showToast("操作失败")
                            })
                }
            }
        }
    }

}
