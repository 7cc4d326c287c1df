/*
 * Shows paged keyword search results for courses in a pull-to-refresh list and passes the user's
 * pick to a host callback. setSearchTitle starts a first-page search, pull-down reloads page one
 * and pull-up fetches the next page, all through loadList, which fills the shared mSeriesList that
 * the adapter reads. The inRequest flag stops a pull from starting a second request while one is
 * running, and onLoadSuccess or onLoadFailed clears it. initView must run before bindEvent or any
 * search, because both use the adapter and loadPageHolder it creates.
 */
package com.dralevo.robot.ui.table.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.dengzq.simplerefreshlayout.SimpleRefreshLayout
import com.dralevo.robot.BaseFragment
import com.dralevo.robot.R
import com.dralevo.robot.entity.SeriesListEntity
import com.dralevo.robot.net.repository.ClassRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.table.SelectCourseAdapter
import com.dralevo.robot.util.L
import com.dralevo.robot.widget.refresh.SimpleBottomView
import com.dralevo.robot.widget.refresh.SimpleLoadView
import com.dralevo.robot.widget.refresh.SimpleRefreshView
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.layout_courses_select.view.*

class SearchCourseFragment : BaseFragment() {

    // loadList edits this instance in place and then notifies the adapter, so it must stay the
    // same list that initView hands to SelectCourseAdapter.
    private var mSeriesList = ArrayList<SeriesListEntity>()
    private lateinit var mSelectCourseAdapter: SelectCourseAdapter
    private lateinit var loadPageHolder: LoadPageHolder

    override fun addPresenter(): BasePresenter? {
        return null
    }

    var itemSelect: SeriesListEntity? = null
    // Receives the selected flag first and the item second, the reverse of the adapter's callback
    // order.
    var onSelectCallback: ((Boolean, SeriesListEntity) -> Unit)? = null

    override fun getLayoutResId(): Int {
        return R.layout.layout_courses_select
    }

    override fun initData() {

    }

    override fun initView() {
        // Wraps the fragment's root view so the screen can switch between loading, empty, error
        // and content states.
        loadPageHolder = LoadPageHolder(view as ViewGroup)
        view.mRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mSelectCourseAdapter = SelectCourseAdapter(context, mSeriesList)
        view.mRecyclerView.adapter = mSelectCourseAdapter

        // Pull-up enabled here is later switched off or on by onLoadSuccess, depending on whether
        // any results exist.
        view.mSimpleRefreshLayout.setScrollEnable(true)
        view.mSimpleRefreshLayout.setPullUpEnable(true)
        view.mSimpleRefreshLayout.setPullDownEnable(true)
        view.mSimpleRefreshLayout.setHeaderView(SimpleRefreshView(context))
        view.mSimpleRefreshLayout.setFooterView(SimpleLoadView(context))
        view.mSimpleRefreshLayout.setBottomView(SimpleBottomView(context))
    }

    override fun bindEvent() {
        // itemSelect is only updated while onSelectCallback is set, so selections made with no
        // host listener are not remembered.
        mSelectCourseAdapter.onCallBack = { item, select ->
            if (onSelectCallback != null) {
                itemSelect = item
                onSelectCallback!!.invoke(select, item)
            }
        }

        view.mSimpleRefreshLayout.setOnSimpleRefreshListener(object : SimpleRefreshLayout.OnSimpleRefreshListener {
            override fun onRefresh() {
                // A pull during a running request skips the request and just closes the header
                // after 300 ms.
                if (!inRequest) {
                    loadList(true, mKeyword)
                    inRequest = true
                } else {
                    // a request is already running, just close the refresh header
                    view.mRecyclerView.postDelayed(object : Runnable {
                        override fun run() {
                            view.mSimpleRefreshLayout.onRefreshComplete()
                        }
                    }, 300)
                }
            }

            override fun onLoadMore() {
                if (!inRequest) {
                    loadList(false, mKeyword)
                    inRequest = true
                } else {
                    view.mRecyclerView.postDelayed(object : Runnable {
                        override fun run() {
                            view.mSimpleRefreshLayout.onLoadMoreComplete()
                        }
                    }, 300)
                }
            }
        })
    }

    var mKeyword = ""
    var inRequest = false
    // A null keyword fails the !! check, and an empty one is ignored, leaving mKeyword and the
    // current list unchanged.
    fun setSearchTitle(keyword: String?) {
        L.d(TAG, "setSearchTitle--$keyword")
        if (keyword!!.isNotEmpty()) {
            mKeyword = keyword
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            loadList(true, mKeyword)
        }
    }

    fun loadList(isRefresh: Boolean, keyword: String) {
        // pages hold 20 items; loading more requests the page after the loaded ones
        var pageNo = 1
        if (!isRefresh) {
            // Integer division picks the next page: with 40 items loaded, 1 + 40 / 20 = 3; with 45
            // items it is also 3.
            pageNo = 1 + mSeriesList.size / 20
        }
        ClassRepository.requestSearchCourses(keyword, pageNo, 20).subscribe(Consumer {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            if (it.isSuccess()) {
                // An empty page clears the list on refresh, but on load-more it keeps the items
                // already shown.
                if (it.res_data == null || it.res_data?.series_list!!.isEmpty()) {
                    if (isRefresh) {
                        mSeriesList.clear()
                    }
                } else {
                    if (isRefresh) {
                        mSeriesList.clear()
                    }
                    mSeriesList.addAll(it.res_data?.series_list!!)
                    // A page shorter than 20 means no further pages exist, so the footer switches
                    // to its no-more state.
                    if (it.res_data?.series_list!!.size < 20) {
                        view.mSimpleRefreshLayout.showNoMore(true)
                    }
                }
                onLoadSuccess(isRefresh)
                view.mRecyclerView.adapter.notifyDataSetChanged()
            } else {
                onLoadFailed(it.msg, isRefresh)
            }
        }, Consumer {
            // Any error thrown by the request, such as a network failure, shows this fixed message
            // instead of a server message.
            onLoadFailed("请求失败", isRefresh)
        })
    }

    private fun onLoadSuccess(isRefresh: Boolean) {
        inRequest = false
        if (isRefresh) {
            view.mSimpleRefreshLayout.onRefreshComplete()
        } else {
            view.mSimpleRefreshLayout.onLoadMoreComplete()
        }
        // With nothing to show, the empty view appears and pull-up is disabled, since there is no
        // page to continue.
        if(mSeriesList.isEmpty()){
            loadPageHolder.setEmptyViewText(R.string.search_empty)
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            view.mSimpleRefreshLayout.setPullUpEnable(false)
        }else{
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            view.mSimpleRefreshLayout.setPullUpEnable(true)
        }
        view.mRecyclerView.adapter.notifyDataSetChanged()
    }

    private fun onLoadFailed(msg: String?, isRefresh: Boolean) {
        // Clears the guard so that the next pull can start a new request.
        inRequest = false
        if (isRefresh) {
            view.mSimpleRefreshLayout.onRefreshComplete()
        } else {
            view.mSimpleRefreshLayout.onLoadMoreComplete()
        }
        // With no items, the failure replaces the list with the error view. With results already
        // shown, a toast keeps them visible. A null msg falls back to the network_error string.
        if (mSeriesList.isEmpty()) {
            loadPageHolder.setErrorViewText(msg ?: getString(R.string.network_error)).setLoadState(LoadPageHolder.LoadState.ERROR)
        } else {
            showToast(msg ?: getString(R.string.network_error))
        }
    }
}
