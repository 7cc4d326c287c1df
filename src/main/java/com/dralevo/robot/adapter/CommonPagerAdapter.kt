package com.dralevo.robot.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * titleList may be null or shorter than fragmentList.
 */
class CommonPagerAdapter(fragmentManager: FragmentManager, private val fragmentList: List<Fragment>, titleList: List<String>? = null) : FragmentPagerAdapter(fragmentManager) {
    private var titleList: List<String>? = titleList

    override fun getPageTitle(position: Int): CharSequence? {
        // A null list gives no title, and so does a list shorter than fragmentList for the later
        // positions.
        return titleList?.getOrNull(position)
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    public fun setTitleList(titleList: List<String>?) {
        this.titleList = titleList
        // Notify so the pager reads the new titles.
        notifyDataSetChanged()
    }
}
