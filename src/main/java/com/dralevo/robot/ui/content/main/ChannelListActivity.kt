/*
 * Fills fragments and titles in step, one ClassifyCourseFragment per tab, then hands both lists to
 * a pager adapter in showPages. The tag mode builds its pages at once from the intent. The channel
 * mode loads the theme list from CourseRepository on the io scheduler, with results on the main
 * thread, bound to ON_DESTROY, and covers the layout below the title bar with a LoadPageHolder
 * until the result arrives.
 */
package com.dralevo.robot.ui.content.main

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.adapter.CommonPagerAdapter
import com.dralevo.robot.entity.ClassifyEntity
import com.dralevo.robot.net.repository.CourseRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.content.classify.ClassifyCourseFragment
import com.dralevo.robot.ui.content.classify.ClassifyListPresenter
import com.dralevo.robot.ui.content.theme.ThemeSeriesPresenter
import com.dralevo.robot.ui.threadChange
import com.dralevo.robot.widget.PagerSlidingCenterTabStrip
import com.dralevo.robot.widget.TitleBar

/**
 * One page of albums per tab. Opened two ways:
 * - from a channel ("channel_id", "common_key" = channel name): one tab per theme of the channel;
 * - from a tag ("common_key" = ClassifyEntity, optional "MODULE_INDEX"): one tab per child tag,
 *   starting on MODULE_INDEX.
 */
class ChannelListActivity : BaseActivity() {

    /**
     * Index-aligned with titles; addPage appends to both.
     */
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_channel_list
    }

    /**
     * No presenter here; each page's fragment builds its own.
     */
    override fun addPresenter(): BasePresenter? = null

    override fun initView() {
    }

    override fun initData() {
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        // as? gives null both for a missing extra and for the channel name String, which is how a
        // channel launch reaches the second branch.
        val classify = intent.getSerializableExtra("common_key") as? ClassifyEntity
        if (classify != null) {
            titleBar.setTitleText(classify.tag_name)
            val children = classify.child_tag_list
            if (children.isNullOrEmpty()) {
                // A tag without children gets a single page for itself with no child id, so the
                // tab strip is hidden.
                addPage(ClassifyListPresenter::class.java, classify.tag_id, null, classify.tag_name)
            } else {
                children.forEach { addPage(ClassifyListPresenter::class.java, classify.tag_id, it.tag_id, it.tag_name) }
            }
            // ViewPager clamps the index, e.g. 5 with 3 tabs opens the last tab.
            showPages(intent.getIntExtra("MODULE_INDEX", 0))
            return
        }
        val channelId = intent.getStringExtra("channel_id") ?: ""
        titleBar.setTitleText(intent.getStringExtra("common_key") ?: "")
        val loadPageHolder = LoadPageHolder(this, titleBar)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        bindToLifeEvent(CourseRepository.getInstance().requestThemList(channelId).threadChange(), Lifecycle.Event.ON_DESTROY)
                .subscribe({
                    val themes = it.res_data?.theme_list
                    if (it.isSuccess && themes != null) {
                        themes.forEach { theme -> addPage(ThemeSeriesPresenter::class.java, channelId, theme.theme_id, theme.theme_name) }
                        // The pages are built before the holder gives the content back.
                        showPages(0)
                        // An empty list still calls showPages with no pages; the EMPTY page covers
                        // the pager.
                        loadPageHolder.setLoadState(if (themes.isEmpty()) LoadPageHolder.LoadState.EMPTY else LoadPageHolder.LoadState.SUCCESS)
                    } else {
                        // The backend's message is shown when it has one.
                        loadPageHolder.setErrorViewText(it.msg ?: getString(R.string.network_error))
                                .setLoadState(LoadPageHolder.LoadState.ERROR)
                    }
                }, {
                    // Stream failures keep the holder's default network_error text.
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                })
    }

    override fun bindEvent() {
    }

    /**
     * ClassifyCourseFragment builds the named presenter with (view, series_id, common_id).
     */
    private fun addPage(presenter: Class<out BasePresenter>, id: String, childId: String?, title: String) {
        fragments.add(ClassifyCourseFragment().apply {
            arguments = Bundle().apply {
                // The presenter goes by class name, since a Bundle cannot hold the Class itself.
                putString("common_key", presenter.name)
                putString("series_id", id)
                putString("common_id", childId)
            }
        })
        titles.add(title)
    }

    private fun showPages(current: Int) {
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        val tabStrip = findViewById<PagerSlidingCenterTabStrip>(R.id.tab_strip)
        viewPager.adapter = CommonPagerAdapter(supportFragmentManager, fragments, titles)
        viewPager.currentItem = current
        tabStrip.setViewPager(viewPager)
        // Only shown when there is more than one tab to switch between.
        tabStrip.visibility = if (titles.size > 1) View.VISIBLE else View.GONE
    }
}
