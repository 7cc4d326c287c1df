/*
 * Shows a pull-to-refresh list of albums and opens an album's detail screen on tap. A presenter,
 * built by reflection from the fragment arguments, owns the album list, and the adapter is given
 * that same list object. The presenter reports back through onLoadSuccess, onLoadFailed or
 * hasNoMore, and the fragment then updates the indicators and redraws. The inRequest flag blocks a
 * second gesture-started request while one is running.
 */
package com.dralevo.robot.ui.content.classify

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout
import com.dralevo.robot.BaseFragment
import com.dralevo.robot.R
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity
import com.dralevo.robot.ui.content.albumList.AlbumListAdapter
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.TencentStatisticsUtils
import com.dralevo.robot.widget.TitleBar
import com.dralevo.robot.widget.refresh.SimpleBottomView
import com.dralevo.robot.widget.refresh.SimpleLoadView
import com.dralevo.robot.widget.refresh.SimpleRefreshView
import com.zh.adapterhelperlibrary.BaseRvAdapter
import com.zh.adapterhelperlibrary.callback.OnItemClickListener

class ClassifyCourseFragment : BaseFragment(), IClassifyView {

    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Set when a refresh or load-more gesture starts a request, and cleared by both onLoadSuccess
     * and onLoadFailed.
     */
    private var inRequest = false
    private lateinit var presenter: IClassifyPresenter

    // The presenter class is chosen by name from the fragment arguments.
    override fun addPresenter(): BasePresenter? {
        // Needs a public constructor taking (IClassifyView, String, String). ClassifyListPresenter
        // matches it, receiving series_id as classifyId and common_id as childId. A missing class
        // or constructor throws here.
        presenter = Class.forName(arguments?.getString("common_key"))?.getConstructor(IClassifyView::class.java, String::class.java, String::class.java)
                ?.newInstance(this, arguments?.getString("series_id"), arguments?.getString("common_id")) as IClassifyPresenter
        return presenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_refresh_recycler
    }

    override fun initView() {
        val title_bar = requireView().findViewById<TitleBar>(R.id.title_bar)
        title_bar.setVisible(false)
        loadPageHolder = LoadPageHolder(requireView().findViewById<ConstraintLayout>(R.id.cl_info), arrayOf()).setEmptyViewBackground(0)
                .setErrorViewBackground(0)
        requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).setHeaderView(SimpleRefreshView(requireContext()))
        requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).setFooterView(SimpleLoadView(requireContext()))
        requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).setBottomView(SimpleBottomView(requireContext()))
        // 12dp padding at the sides and 15dp on top; with clipToPadding off, items scroll through
        // the padding instead of being cut at it.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setPadding(requireContext().resources.getDimensionPixelSize(R.dimen.d_12dp), requireContext().resources.getDimensionPixelSize(R.dimen.d_15dp), requireContext().resources.getDimensionPixelSize(R.dimen.d_12dp), 0)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).clipToPadding = false
        // The adapter gets the list object the presenter fills, so notifyDataSetChanged shows new
        // pages. presenter is lateinit, so addPresenter must have run before this.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = AlbumListAdapter(requireContext(), presenter.getDataList())
    }

    override fun initData() {
        // Loads the first page, with results arriving through the callbacks with isRefresh true.
        presenter.loadDataList(true)
    }

    override fun bindEvent() {
        (requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseRvAdapter<*, *>).setOnItemClickListener(OnItemClickListener {
            view, i ->
            TencentStatisticsUtils.setStatisticsKeyAndPro(context, TencentStatisticsUtils.albumExposure, TencentStatisticsUtils.buttonName, "点击专辑条目、点击查看专辑")
            TencentStatisticsUtils.setStatisticsKeyAndPro(context, TencentStatisticsUtils.albumExposure, TencentStatisticsUtils.userID, SPEngine.getSPEngine().userInfo.userId)
            startActivity(Intent(context, AlbumDetailActivity::class.java).apply {
                putExtra("series_id", presenter.getDataList()[i].series_id)
            })
        })
        requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).setOnSimpleRefreshListener(object : SimpleRefreshLayout.OnSimpleRefreshListener {
            override fun onLoadMore() {
                // A request is already running, so no page is requested and the footer is closed
                // after 300 ms.
                if (this@ClassifyCourseFragment.inRequest) {
                    requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).postDelayed({ this@ClassifyCourseFragment.requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).onLoadMoreComplete() },
                            300)
                    return
                }
                // Flagging before the call makes a second pull during loading hit the guard above.
                this@ClassifyCourseFragment.inRequest = true
                presenter.loadDataList(false)
            }

            override fun onRefresh() {
                // Same guard as onLoadMore, but it closes the refresh header instead.
                if (this@ClassifyCourseFragment.inRequest) {
                    requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).postDelayed({
                        requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).onRefreshComplete()
                    }, 300)
                    return
                }
                this@ClassifyCourseFragment.inRequest = true
                presenter.loadDataList(true)
            }
        })
    }

    override fun onLoadSuccess(isRefresh: Boolean) {
        inRequest = false
        if (isRefresh) {
            requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout)?.onRefreshComplete()
        } else {
            requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout)?.onLoadMoreComplete()
        }
        // An empty list shows the empty page and disables pull-up. Otherwise pull-up is re-enabled
        // after any earlier empty result.
        if (presenter.getDataList().isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout)?.setPullUpEnable(false)
        } else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout)?.setPullUpEnable(true)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
    }

    /**
     * The presenter calls this after onLoadSuccess, so the no-more footer follows
     * setPullUpEnable(true).
     */
    override fun hasNoMore() {
        requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout).showNoMore(true)
    }

    override fun onLoadFailed(msg: String?, isRefresh: Boolean) {
        inRequest = false
        if (isRefresh) {
            requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout)?.onRefreshComplete()
        } else {
            requireView().findViewById<SimpleRefreshLayout>(R.id.refresh_layout)?.onLoadMoreComplete()
        }
        // With nothing loaded, the error page shows msg or the network_error string; existing
        // items stay and a toast shows the message.
        if (presenter.getDataList().isEmpty()) {
            loadPageHolder.setErrorViewText(msg ?: getString(R.string.network_error)).setLoadState(LoadPageHolder.LoadState.ERROR)
        } else {
            showToast(msg ?: getString(R.string.network_error))
        }
    }
}
