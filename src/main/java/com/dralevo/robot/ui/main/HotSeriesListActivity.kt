/*
 * Shows a pull-to-refresh list of hot course series, fetched in pages of 20, and opens a series'
 * detail screen when a row is tapped. initData starts the first load. Pulling down calls
 * loadData(true) and pulling up calls loadData(false). Each load is bound to ON_DESTROY, merges
 * the result into mAlbumList, which the adapter displays, and ends in onLoadSuccess or
 * onLoadFailed. The inRequest flag stops gestures from starting overlapping loads, and cachePage
 * holds the next page to fetch.
 */
package com.dralevo.robot.ui.main

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.net.repository.CourseRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.threadChange
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity
import com.dralevo.robot.ui.content.albumList.AlbumListAdapter
import com.dralevo.robot.ui.content.albumList.AlbumListEntity
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.TencentStatisticsUtils
import com.dralevo.robot.widget.refresh.SimpleBottomView
import com.dralevo.robot.widget.refresh.SimpleLoadView
import com.dralevo.robot.widget.refresh.SimpleRefreshView

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_albunlist.*

/**
 * 热门课程列表页
 */
class HotSeriesListActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_albunlist
    }

    override fun addPresenter(): BasePresenter? {
        return null
    }


    // Filled in place by loadData. The adapter is built on this list, and the click handler reads
    // from it by position.
    private var mAlbumList = ArrayList<AlbumListEntity.AlbumListBean>()

    lateinit var mAlbumListAdapter: AlbumListAdapter

    private lateinit var loadPageHolder: LoadPageHolder

    override fun initView() {
        //初始化标题栏
        title_bar.setTitleText("热门课程")
        loadPageHolder = LoadPageHolder(fl_main).setEmptyViewBackground(0).setErrorViewBackground(0)
        mSimpleRefreshLayout.setHeaderView(SimpleRefreshView(this))
        mSimpleRefreshLayout.setFooterView(SimpleLoadView(this))
        mSimpleRefreshLayout.setBottomView(SimpleBottomView(this))
        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAlbumListAdapter = AlbumListAdapter(this, mAlbumList)
        mRecyclerView.adapter = mAlbumListAdapter
    }

    override fun initData() {
        loadData(true)
    }

    override fun bindEvent() {
        //列表点击 跳转专辑详情
        mAlbumListAdapter.setOnItemClickListener { view, position ->
            TencentStatisticsUtils.setStatisticsKeyAndPro(this@HotSeriesListActivity, TencentStatisticsUtils.albumExposure, TencentStatisticsUtils.buttonName, "点击专辑条目、点击查看专辑")
            TencentStatisticsUtils.setStatisticsKeyAndPro(this@HotSeriesListActivity, TencentStatisticsUtils.albumExposure, TencentStatisticsUtils.userID, SPEngine.getSPEngine().userInfo.userId)
            // The position is used directly as an index into mAlbumList, so the list must match
            // the rows the adapter shows.
            startActivity(Intent(this@HotSeriesListActivity, AlbumDetailActivity::class.java).putExtra("series_id", mAlbumList[position].series_id))
        }
        //下拉刷新上提加载
        mSimpleRefreshLayout.setOnSimpleRefreshListener(object : SimpleRefreshLayout.OnSimpleRefreshListener {
            override fun onLoadMore() {   //上提加载
                // If a load is already running, the gesture is just closed after 300 ms and no
                // second request starts, so cachePage cannot advance twice.
                if (inRequest) {
                    mSimpleRefreshLayout.postDelayed({ mSimpleRefreshLayout.onLoadMoreComplete() }, 300)
                } else {
                    inRequest = true
                    loadData(false)
                }
            }

            override fun onRefresh() {  //下拉刷新
                if (inRequest) {
                    mSimpleRefreshLayout.postDelayed({ mSimpleRefreshLayout.onRefreshComplete() }, 300)
                } else {
                    inRequest = true
                    loadData(true)
                }
            }
        })
    }

    /**
     * 热门课程列表
     * @param refresh 是否刷新
     */
    fun loadData(refresh: Boolean) {
        // A refresh always asks for page 1, and a load-more asks for cachePage. For example, a
        // refresh followed by two load-mores fetches pages 1, 2 and 3.
        val page = if (refresh) 1 else cachePage
        bindToLifeEvent(CourseRepository.getInstance().requestHotSeriesList(page, 20).threadChange(),
                Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer {
                    // A response counts as success only when isSuccess is true and res_data is
                    // non-null. Anything else goes to onLoadFailed with the server's msg.
                    if (it.isSuccess && it.res_data != null) {  //成功
                        val albumList = it.res_data.series_list
                        if (refresh) {  //刷新
                            // The list is cleared even when series_list is null, which leaves it
                            // empty and leads to the empty state.
                            mAlbumList.clear()
                            albumList?.run {
                                mAlbumList.addAll(this)
                                cachePage = 2
                            }
                        } else {        //加载
                            albumList?.run {
                                mAlbumList.addAll(this)
                                cachePage++
                            }
                        }
                        onLoadSuccess(refresh)  //请求成功
                        //数据返回数目 是否小于请求数目
                        val isSmall = albumList == null || albumList.size < 20
                        if (isSmall && mAlbumList.isNotEmpty()) {
                            hasNoMore() //没有更多
                        }
                    } else {        //失败
                        onLoadFailed(it.msg, refresh)
                    }
                }, Consumer {
                    // Stream errors pass no message, so the network_error string is shown.
                    onLoadFailed(null, refresh)
                })
    }

    private fun onLoadSuccess(isRefresh: Boolean) {
        // Clearing inRequest here and in onLoadFailed is what lets the next gesture start a load.
        inRequest = false
        if (isRefresh) mSimpleRefreshLayout?.onRefreshComplete() else mSimpleRefreshLayout?.onLoadMoreComplete()
        // With nothing loaded, the empty view is shown and pull-up is turned off, since there is
        // no page to follow.
        if (mAlbumList.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            mSimpleRefreshLayout?.setPullUpEnable(false)
        } else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            mSimpleRefreshLayout?.setPullUpEnable(true)
        }
        // The list was changed in place, so the whole adapter is refreshed.
        mRecyclerView.adapter.notifyDataSetChanged()
    }

    private fun hasNoMore() {
        mSimpleRefreshLayout.showNoMore(true)
    }

    private fun onLoadFailed(msg: String?, isRefresh: Boolean) {
        inRequest = false
        if (isRefresh) mSimpleRefreshLayout?.onRefreshComplete() else mSimpleRefreshLayout?.onLoadMoreComplete()
        //列表为空
        if (mAlbumList.isEmpty()) {
            // When the list is empty, the error view replaces it. Otherwise the loaded rows stay
            // and only a toast reports the failure.
            loadPageHolder.setErrorViewText(msg ?: getString(R.string.network_error)).setLoadState(LoadPageHolder.LoadState.ERROR)
        } else {
            showToast(msg ?: getString(R.string.network_error))
        }
    }

    // Set by the refresh listener before a gesture load and cleared by both outcome handlers.
    var inRequest = false //是否请求中

    // Starts at 0. A successful refresh sets it to 2, and each appended page adds one.
    private var cachePage = 0//加载更多时请求的页码
}
