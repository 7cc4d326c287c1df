/*
 * Shows the user's courses in a list and lets them quit one after confirming in a dialog.
 * TablePresenter does the loading and quitting, keeps the result in mCoursesList and reports back
 * through showCoursesList or showQuitCourses. Each callback copies that list into dataList, which
 * the adapter shares, and then refreshes the rows. LoadPageHolder shows the loading state before
 * each request and the success or empty state after.
 */
package com.dralevo.robot.ui.table

import android.content.DialogInterface
import android.support.v7.widget.LinearLayoutManager
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.entity.CoursesListEntity
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.util.ToastUtil
import kotlinx.android.synthetic.main.layout_recyclerview.*

/**
 * 课程列表展示
 */
class CoursesListActivity : BaseActivity(),AbsTableView {
    // This is the same list instance the adapter gets, so changing it and calling
    // notifyDataSetChanged updates the rows.
    private val dataList = ArrayList<CoursesListEntity.CoursesItemEntity>()
    lateinit var adapter: CoursesListAdapter
    private lateinit var presenter: TablePresenter
    private lateinit var loadPageHolder: LoadPageHolder

    override fun addPresenter(): BasePresenter? {
        // The presenter is kept here so initData and the dialog can call it later.
        presenter = TablePresenter(this)
        return presenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_recyclerview
    }

    override fun initView() {
        title_bar.setTitleText("课程列表")
        loadPageHolder = LoadPageHolder(this, title_bar)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CoursesListAdapter(dataList, this)
        mRecyclerView.adapter = adapter
    }

    override fun initData() {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        presenter.loadCoursesList()
    }

    override fun bindEvent() {
        // The lambda's it is the row item the adapter passes from its quit icon.
        adapter.onCallBack = {
            DialogFactory.showChooseDialog(this, "退出课表", "退出后将会清空课程表中的该课程的所有时间安排", "确定退出", "暂时不用") { which ->
                when (which) {
                    // Only the BUTTON_NEGATIVE result starts the quit request; any other result
                    // just closes the dialog.
                    DialogInterface.BUTTON_NEGATIVE -> {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
                        presenter.quitCourses(it)
                    }
                }
            }
        }
    }

    override fun showCoursesList() {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        if (presenter.mCoursesList.isNotEmpty()) {
            // This appends without clearing, while showQuitCourses replaces the contents.
            dataList.addAll(presenter.mCoursesList)
            mRecyclerView.adapter.notifyDataSetChanged()
        }else{
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }

    }

    override fun showQuitCourses() {
        ToastUtil.showToast("退出成功")
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        if (presenter.mCoursesList.isNotEmpty()) {
            // After a quit, the rows are rebuilt from the presenter's updated list.
            if (dataList.isNotEmpty())dataList.clear()
            dataList.addAll(presenter.mCoursesList)
            mRecyclerView.adapter.notifyDataSetChanged()
        }else{
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }

    }


}
