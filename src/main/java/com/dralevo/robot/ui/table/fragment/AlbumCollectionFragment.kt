/*
 * Shows the user's favorited course series as a paged vertical list, 20 per page, with pull-down
 * refresh and pull-up load-more. initView binds the adapter to mSeriesList and sets up the refresh
 * layout. bindEvent forwards adapter selections to onSelectCallback and routes pulls into
 * loadList. initData shows the loading page before fetching the first page. Each request result is
 * finished by onLoadSuccess or onLoadFailed, which clear inRequest, close the pending refresh or
 * load-more indicator and choose the empty, success or error page state.
 */
package com.dralevo.robot.ui.table.fragment

import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout
import com.dralevo.robot.BaseFragment
import com.dralevo.robot.R
import com.dralevo.robot.entity.BaseEntity
import com.dralevo.robot.entity.CourseSearchEntity
import com.dralevo.robot.entity.SeriesListEntity
import com.dralevo.robot.net.repository.ClassRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.table.SelectCourseAdapter
import com.dralevo.robot.widget.refresh.SimpleBottomView
import com.dralevo.robot.widget.refresh.SimpleLoadView
import com.dralevo.robot.widget.refresh.SimpleRefreshView
import kotlinx.android.synthetic.main.layout_courses_select.*

/**
 * @description:教材收藏
 */
class AlbumCollectionFragment:BaseFragment(){

    // Set by the host; while it is null, adapter selections are ignored and itemSelect is not
    // updated.
    var onSelectCallback: ((isSelect: Boolean, item: SeriesListEntity) -> Unit?)? = null
    var itemSelect: SeriesListEntity? = null
    // Keeps the pull listeners from starting overlapping requests; it is cleared in onLoadSuccess
    // and onLoadFailed.
    var inRequest: Boolean = false
    // The adapter holds this same list instance, so loadList changes it in place and then calls
    // notifyDataSetChanged.
    var mSeriesList = ArrayList<SeriesListEntity>()
    lateinit var mSelectCourseAdapter: SelectCourseAdapter
    private lateinit var loadPageHolder: LoadPageHolder

    override fun addPresenter(): BasePresenter? {
        return null
    }

    override fun initView() {
        // Wraps the fragment's root view, which must be a ViewGroup, so the loading, empty and
        // error states can be drawn over it.
        loadPageHolder = LoadPageHolder(view as ViewGroup)
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = mLayoutManager
        mSelectCourseAdapter = SelectCourseAdapter(context, mSeriesList)
        mRecyclerView.adapter = mSelectCourseAdapter
        mSimpleRefreshLayout.setScrollEnable(true)
        mSimpleRefreshLayout.setPullUpEnable(true)
        mSimpleRefreshLayout.setPullDownEnable(true)
        mSimpleRefreshLayout.setHeaderView(SimpleRefreshView(context))
        mSimpleRefreshLayout.setFooterView(SimpleLoadView(context))
        mSimpleRefreshLayout.setBottomView(SimpleBottomView(context))
    }

    override fun bindEvent() {
        mSelectCourseAdapter.onCallBack = {item, isCheck ->
            if (onSelectCallback != null) {
                itemSelect = item
                onSelectCallback!!.invoke(isCheck, item)
            }
        }

        mSimpleRefreshLayout.setOnSimpleRefreshListener(object : SimpleRefreshLayout.OnSimpleRefreshListener {
            override fun onRefresh() {
                if (!inRequest) {
                    loadList(true)
                    inRequest = true
                } else {
                    // A request is already running, so this pull is only closed after 300 ms and
                    // nothing is fetched.
                    mRecyclerView.postDelayed({ mSimpleRefreshLayout.onRefreshComplete() }, 300)
                }
            }

            override fun onLoadMore() {
                if (!inRequest) {
                    loadList(false)
                    inRequest = true
                } else {
                    mRecyclerView.postDelayed({ mSimpleRefreshLayout.onLoadMoreComplete() }, 300)
                }
            }
        })
    }

    override fun initData() {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadList(false)
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_courses_select
    }

    fun loadList(isRefresh: Boolean) {

        // Page numbers start at 1 and use the same page size of 20 as the request. For example, 40
        // loaded items gives page 1 + 40/20 = 3, and integer division makes 45 items also ask for
        // page 3.
        val pageNo = if (isRefresh) {
            1
        } else {
            1 + mSeriesList.size / 20
        }

        ClassRepository.requestFavCourses(pageNo, 20)
            .subscribe({ response: BaseEntity<CourseSearchEntity> ->
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                if (response.isSuccess) {
                    // An empty page goes to the else branch, so a load-more that brings nothing
                    // new leaves the list unchanged.
                    if (response.res_data != null && response.res_data!!.series_list!!.isNotEmpty()) {
                        if (isRefresh) {
                            mSeriesList.clear()
                        }
                        mSeriesList.addAll(response.res_data!!.series_list!!)
                        onLoadSuccess(isRefresh)

                        // A page shorter than 20 is the last one, so the footer shows that there
                        // is nothing more to load.
                        if (response.res_data!!.series_list!!.size < 20) {
                            mSimpleRefreshLayout.showNoMore(true)
                        }
                    } else {
                        // a refresh that brings nothing back empties the list
                        if (isRefresh) {
                            mSeriesList.clear()
                        }
                        // finish the pending refresh/load-more even when nothing came back
                        onLoadSuccess(isRefresh)
                    }

                    // The title shows the total number of loaded series through the my_alum format
                    // string.
                    tv_title.text = getString(R.string.my_alum, mSeriesList.size.toString())
                    mRecyclerView.adapter.notifyDataSetChanged()
                } else {
                    onLoadFailed(response.msg, isRefresh)
                }
            }, { throwable: Throwable ->
                onLoadFailed("请求失败", isRefresh)
            }
            )
    }

    private fun onLoadSuccess(isRefresh: Boolean) {
        inRequest = false
        if (isRefresh) {
            mSimpleRefreshLayout.onRefreshComplete()
        } else {
            mSimpleRefreshLayout.onLoadMoreComplete()
        }
        // With no items there is no next page to ask for, so pull-up is disabled and the empty
        // page is shown.
        if (mSeriesList.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            mSimpleRefreshLayout.setPullUpEnable(false)
        } else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            mSimpleRefreshLayout.setPullUpEnable(true)
        }
        mRecyclerView.adapter.notifyDataSetChanged()
    }

    private fun onLoadFailed(msg: String?, isRefresh: Boolean) {
        inRequest = false
        if (isRefresh) {
            mSimpleRefreshLayout.onRefreshComplete()
        } else {
            mSimpleRefreshLayout.onLoadMoreComplete()
        }

        // When nothing is on screen, the error page shows the message; otherwise a toast keeps the
        // loaded list visible. A null message falls back to the network_error string.
        if (mSeriesList.isEmpty()) {
            loadPageHolder.setErrorViewText(msg ?: this.getString(R.string.network_error))
                .setLoadState(LoadPageHolder.LoadState.ERROR)
        } else {
            showToast(msg ?: this.getString(R.string.network_error))
        }
    }
}
