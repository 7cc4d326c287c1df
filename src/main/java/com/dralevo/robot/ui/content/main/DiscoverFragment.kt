/*
 * Hosts two pages in a ViewPager, recommended content at index 0 and the classification list at
 * index 1, under a header with two tab labels and a search icon. initData builds the pager, and
 * bindEvent wires the header: a tab click selects its page index, and a page change recolours the
 * labels and swaps the underline views. The search icon records a statistics key and then opens
 * ContentSearchActivity.
 */
package com.dralevo.robot.ui.content.main

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dralevo.robot.BaseFragment
import com.dralevo.robot.R
import com.dralevo.robot.adapter.CommonPagerAdapter
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.content.recommend.RecommendFragment
import com.dralevo.robot.ui.content.search.ContentSearchActivity
import com.dralevo.robot.util.TencentStatisticsUtils

class DiscoverFragment : BaseFragment() {

    override fun initView() {

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_discover
    }

    override fun initData() {
        // This order fixes the indices that the tab clicks and onPageSelected rely on: 0 is
        // RecommendFragment, 1 is ClassifyFragment.
        val list = arrayListOf<BaseFragment>(RecommendFragment(), ClassifyFragment())
        // childFragmentManager is used because the pages are fragments nested inside this one.
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = CommonPagerAdapter(childFragmentManager, list)
    }

    override fun addPresenter(): BasePresenter? {
        return null
    }

    override fun bindEvent() {
        // One listener serves all three header views and dispatches on the clicked view's id.
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.iv_search -> {
                    // The statistics key is recorded before the search screen is launched.
                    TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.search)
                    startActivity(Intent(context, ContentSearchActivity::class.java))
                }
                // Setting currentItem also fires onPageSelected below, so the tab styling follows
                // both clicks and swipes.
                R.id.tv_content -> requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 0
                R.id.tv_classify -> requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
            }
        }
        requireView().findViewById<TextView>(R.id.tv_content).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.tv_classify).setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener(listener)
        requireView().findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Any position other than 0 is styled as the classification tab: its label takes
            // text_primary and only its underline is visible.
            override fun onPageSelected(position: Int) {
                val yesTextColor = ContextCompat.getColor(activity!!, R.color.text_primary)
                val noTextColor = ContextCompat.getColor(activity!!, R.color.text_accent)
                if (position == 0) {
                    requireView().findViewById<TextView>(R.id.tv_content).setTextColor(yesTextColor)
                    requireView().findViewById<TextView>(R.id.tv_classify).setTextColor(noTextColor)
                    requireView().findViewById<View>(R.id.v_content).setVisible(true)
                    requireView().findViewById<View>(R.id.v_classify).setVisible(false)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_content).setTextColor(noTextColor)
                    requireView().findViewById<TextView>(R.id.tv_classify).setTextColor(yesTextColor)
                    requireView().findViewById<View>(R.id.v_content).setVisible(false)
                    requireView().findViewById<View>(R.id.v_classify).setVisible(true)
                }
            }
        })
    }
}
