/*
 * Shows a recommendation screen as a pull-to-refresh list backed by RecommendPresenter, which is
 * created in addPresenter and handed to the adapter in initView. initData starts the banner,
 * channel, series and first-page newest loads together. Pull and scroll gestures go through
 * RefreshListener, and the presenter calls back into the IRecommendView methods below to close
 * indicators and redraw the list. The inRequest flag is shared between the listener and those
 * callbacks so that only one gesture-driven load runs at a time.
 */
package com.dralevo.robot.ui.content.recommend

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.dengzq.simplerefreshlayout.SimpleRefreshLayout
import com.dralevo.robot.BaseFragment
import com.dralevo.robot.R
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.widget.TitleBar
import com.dralevo.robot.widget.refresh.SimpleBottomView
import com.dralevo.robot.widget.refresh.SimpleLoadView
import com.dralevo.robot.widget.refresh.SimpleRefreshView

class RecommendFragment : BaseFragment(), IRecommendView {

    /**
     * Set when a gesture starts a load and cleared only by listLoadSuccess or listLoadFailed, that
     * is by the newest-list result; banner, channel and series results never touch it.
     */
    private var inRequest = false

    /**
     * Assigned in addPresenter, so initView, initData and bindEvent need that call to have run
     * before them.
     */
    private lateinit var presenter: IRecommendPresenter

    override fun addPresenter(): BasePresenter? {
        presenter = RecommendPresenter(this)
        return presenter
    }

    override fun initView() {
        requireView().findViewById<TitleBar>(R.id.title_bar).setVisible(false)
        requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).setHeaderView(SimpleRefreshView(context))
        requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).setFooterView(SimpleLoadView(context))
        requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).setBottomView(SimpleBottomView(context))
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = RecommendAdapter(context, presenter)
    }

    override fun initData() {
        presenter.loadBannerList()
        presenter.loadChannelList()
        presenter.loadSeriesList()
        presenter.loadNewestList(true)
    }

    override fun bindEvent() {
        requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).setOnSimpleRefreshListener(RefreshListener())
    }

    override fun getLayoutResId(): Int = R.layout.layout_refresh_recycler

    private inner class RefreshListener : SimpleRefreshLayout.OnSimpleRefreshListener {
        override fun onLoadMore() {
            // While a load is still pending the gesture starts nothing new; its footer is just
            // closed after 300 ms so it does not hang.
            if (inRequest) {
                requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).postDelayed({
                    requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).onLoadMoreComplete()
                }, 300)
            } else {
                inRequest = true
                presenter.loadNewestList(false)
            }
        }

        override fun onRefresh() {
            if (inRequest) {
                requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).postDelayed({
                    requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).onRefreshComplete()
                }, 300)
            } else {
                // Reloads every section, but only the newest-list callback clears inRequest and
                // ends the refresh indicator.
                inRequest = true
                presenter.loadBannerList()
                presenter.loadChannelList()
                presenter.loadSeriesList()
                presenter.loadNewestList(true)
            }
        }
    }

    override fun listLoadSuccess(refresh: Boolean) {
        inRequest = false
        // The refresh flag passed back from the presenter picks the indicator to close, matching
        // the gesture or initial load that started the request.
        if (refresh) {
            requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout)?.onRefreshComplete()
        } else {
            requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout)?.onLoadMoreComplete()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter.notifyDataSetChanged()
    }

    override fun listLoadFailed(msg: String?, refresh: Boolean) {
        inRequest = false
        if (refresh) {
            requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout)?.onRefreshComplete()
        } else {
            requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout)?.onLoadMoreComplete()
        }
    }

    /**
     * Called once for each header section that loads, so a full refresh can redraw the list up to
     * three times besides the newest-list redraw.
     */
    override fun headLoadSuccess() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter.notifyDataSetChanged()
    }

    /**
     * Raised by the presenter when a page comes back short; nothing here turns it off again.
     */
    override fun showNoMore() {
        requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).showNoMore(true)
    }
}
