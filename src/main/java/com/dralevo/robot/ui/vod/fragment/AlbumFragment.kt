/*
 * Shows a vertical list of albums that lives in a ContentPresent handed in from outside, with
 * pull-down refresh and pull-up load-more. The adapter is built on the presenter's
 * albumEntityList, so the public showRefreshData and showLoadMore redraw the list and set the page
 * state once that list has changed. Tapping an album opens AlbumDetailActivity with a series_id,
 * while the adapter's play callback asks CourseRepository to start playback and opens
 * MediaActivity only on success.
 */
package com.dralevo.robot.ui.vod.fragment

import android.content.Intent
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout
import com.dralevo.robot.ActivityTack
import com.dralevo.robot.BaseFragment
import com.dralevo.robot.R
import com.dralevo.robot.entity.BaseEntity
import com.dralevo.robot.net.repository.CourseRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity
import com.dralevo.robot.ui.content.main.ContentPresent
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.subscribeOnIO
import com.dralevo.robot.ui.vod.MediaActivity
import com.dralevo.robot.ui.vod.adapter.AlbumListAdapter
import com.dralevo.robot.util.L
import com.dralevo.robot.util.ToastUtil
import com.dralevo.robot.widget.refresh.SimpleBottomView
import com.dralevo.robot.widget.refresh.SimpleLoadView
import com.dralevo.robot.widget.refresh.SimpleRefreshView
import com.zh.adapterhelperlibrary.callback.OnItemClickListener

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_albunlist.*

class AlbumFragment : BaseFragment() {
    // Wraps fl_main to switch the screen between the list and an empty page.
    private lateinit var loadPageHolder: LoadPageHolder
    private lateinit var mAlbumListAdapter: AlbumListAdapter
    var isLoad: Boolean = false

    private lateinit var presenter: ContentPresent

    // This must run before addPresenter and initView, because presenter is lateinit and reading it
    // earlier throws.
    fun setPresenter(presenter: ContentPresent) {
        this.presenter = presenter
    }

    override fun addPresenter(): BasePresenter? {
        return presenter
    }

    override fun initView() {
        loadPageHolder = LoadPageHolder(fl_main)
        title_bar.visibility = View.GONE
        mRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayout.VERTICAL, false)
        // The adapter gets presenter.albumEntityList rather than a copy of its own, so later
        // changes reach the screen through notifyDataSetChanged.
        mAlbumListAdapter = AlbumListAdapter(R.layout.item_album_view, presenter.albumEntityList, context)
        mRecyclerView.adapter = mAlbumListAdapter
        mRecyclerView.setHasFixedSize(true)
        mSimpleRefreshLayout.scrollEnable = true
        mSimpleRefreshLayout.pullUpEnable = true
        mSimpleRefreshLayout.pullDownEnable = true
        mSimpleRefreshLayout.setHeaderView(SimpleRefreshView(context))
        mSimpleRefreshLayout.setFooterView(SimpleLoadView(context))
        mSimpleRefreshLayout.setBottomView(SimpleBottomView(context))
    }

    override fun initData() {
        // Before any fetch has filled the presenter, the screen starts on the empty page, and a
        // later refresh switches it to SUCCESS.
        if (null == presenter.albumListEntity || 0 >= presenter.albumEntityList.size) {
            loadPageHolder!!.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }
    }

    override fun bindEvent() {
        mAlbumListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun itemClick(view: View?, position: Int) {
                var intent = Intent(context, AlbumDetailActivity::class.java)
                // With an empty list the detail screen still opens, but without a series_id extra;
                // otherwise position indexes the same list the adapter shows.
                if (null != presenter.albumEntityList && 0 < presenter.albumEntityList.size) {
                    intent.putExtra("series_id", presenter.albumEntityList.get(position).link_id)
                }
                startActivity(intent)
            }
        })
        mAlbumListAdapter.setAlbumCallBack(object : AlbumListAdapter.AlbumCallBack {
            override fun onPlay(id: String?) {
                // This flag ignores repeated play taps while a request is still running. It is
                // cleared when the request ends.
                if (!isLoad) {
                    isLoad = true
                    // The play type "1" and an empty series id are sent as fixed values whatever
                    // album is tapped; only id comes from the item.
                    var playType: String = "1"
                    var courseSeriesId: String = ""
                    var entity: Observable<BaseEntity<Any>> = CourseRepository.getInstance().onPlay(id, playType, courseSeriesId)
                    // Both the success and the error consumer clear isLoad, so a failed request
                    // does not block later taps.
                    entity.subscribeOnIO().observeOnUI().subscribe(Consumer {
                        isLoad = false
                        if (it.isSuccess) {
                            ActivityTack.finishAllActivity(MediaActivity::class.java)
                            startActivity(Intent(context, MediaActivity::class.java))
                        } else {
                            ToastUtil.showToast(it.msg)
                        }
                    }, Consumer { isLoad = false })

                }
            }
        })
        mSimpleRefreshLayout.setOnSimpleRefreshListener(object : SimpleRefreshLayout.OnSimpleRefreshListener {
            override fun onRefresh() {
                // Refresh always asks for the first page with an empty load time.
                presenter.getRefreshData("1", "")
            }

            override fun onLoadMore() {
                // Load more passes last_load_time from the last received entity; with no entity
                // yet the call is skipped, and onLoadMoreComplete is not called here.
                if (null != presenter.albumListEntity) {
                    presenter.getLoadMore("1", presenter.albumListEntity.last_load_time)
                }
            }
        })
    }

    fun showRefreshData() {
        L.d("刷新数据album")
        loadPageHolder!!.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        // A list of 20 or fewer items shows the no-more footer: 15 items sets it, 25 items leaves
        // it as it was.
        if (null != presenter.albumEntityList && presenter.albumEntityList.size <= 20) {
            mSimpleRefreshLayout.showNoMore(true)
        }
        // SUCCESS was set first, so this check replaces it with EMPTY when the list has no items.
        if (null == presenter.albumEntityList || 0 >= presenter.albumEntityList.size) {
            loadPageHolder!!.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }
        mRecyclerView.adapter.notifyDataSetChanged()
        mSimpleRefreshLayout.onRefreshComplete()
    }

    fun showLoadMore() {
        loadPageHolder!!.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        // Unlike showRefreshData, these checks test albumListEntity for null, not the list.
        if (null != presenter.albumListEntity && presenter.albumEntityList.size <= 20) {
            mSimpleRefreshLayout.showNoMore(true)
        }
        if (null != presenter.albumListEntity && 0 < presenter.albumEntityList.size) {
            mRecyclerView.adapter.notifyDataSetChanged()
        }
        if (null == presenter.albumListEntity || 0 >= presenter.albumEntityList.size) {
            loadPageHolder!!.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }
        // The footer finishes 2000 ms later on a Handler bound to the calling thread's looper; the
        // null check guards against the view being gone by then.
        Handler().postDelayed({
            if (mSimpleRefreshLayout != null) {
                mSimpleRefreshLayout.onLoadMoreComplete()
            }
        }, 2000L)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_albunlist
    }
}
