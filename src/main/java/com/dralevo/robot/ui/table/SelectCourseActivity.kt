/*
 * Lets the user pick a course series and returns its title and id to the caller as an activity
 * result. A pager holds an album collection page (0) and a search page (1), and both pages report
 * picks through onSelectCallback. A tap on add returns the series at once, while any other tap
 * opens the album detail screen for a result. When that screen comes back with RESULT_OK, the item
 * that the visible page recorded as itemSelect is returned instead. A search action sends the
 * trimmed query to the search page and shows it, and emptying the box goes back to page 0.
 */
package com.dralevo.robot.ui.table

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.adapter.CommonPagerAdapter
import com.dralevo.robot.entity.SeriesListEntity
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity
import com.dralevo.robot.ui.table.fragment.AlbumCollectionFragment
import com.dralevo.robot.ui.table.fragment.SearchCourseFragment
import com.dralevo.robot.util.AppUtil
import com.dralevo.robot.util.KeyBoardUtil
import com.dralevo.robot.view.ViewPagerSlide

import kotlinx.android.synthetic.main.activity_courses_select.*

import java.util.ArrayList

/**
 * 添加选中课程的界面
 */

class SelectCourseActivity : BaseActivity(){

    lateinit var manager: FragmentManager
    private  val mAlbumFragment = AlbumCollectionFragment()
    private val mSearchFragment = SearchCourseFragment()
    /**
     * Latest search text: set raw by onTextChanged on every edit, and trimmed when the search
     * action runs.
     */
    var strSearch: String=""

    private var mFragmentList = ArrayList<Fragment>()
    private var mStringTitle = ArrayList<String>()
    /**
     * Request code for the album detail screen; onActivityResult acts only on results carrying it.
     */
    private var REQUESTCODE: Int = 1002

    override fun addPresenter(): BasePresenter? = null

    override fun getLayoutResId() = R.layout.activity_courses_select

    override fun initView() {

        mFragmentList.add(mAlbumFragment)
        mFragmentList.add(mSearchFragment)
        // One title per fragment, so both lists share indexes: the album page is index 0 and the
        // search page index 1, the values the pager is switched to below.
        mStringTitle.add("")
        mStringTitle.add("")

        var pagerAdapter = CommonPagerAdapter(supportFragmentManager, mFragmentList, mStringTitle)
        mViewPager.adapter = pagerAdapter
        mViewPager.currentItem = 0
    }

    override fun initData() {

    }

    override fun bindEvent() {

        mSearchFragment.onSelectCallback = { addTapped, mAlbumBean ->
            if (addTapped) {
                setonResult(mAlbumBean)
            } else {
                //跳转专辑详情
                val intent = Intent(this, AlbumDetailActivity::class.java)
                intent.putExtra("series_id", mAlbumBean.series_id)
                intent.putExtra("common_boolean", true)
                startActivityForResult(intent, REQUESTCODE)
            }

        }
        mAlbumFragment.onSelectCallback = { addTapped, mAlbumBean ->
            if (addTapped) {
                setonResult(mAlbumBean)
            } else {
                //跳转专辑详情
                val intent = Intent(this, AlbumDetailActivity::class.java)
                intent.putExtra("series_id", mAlbumBean.series_id)
                intent.putExtra("common_boolean", true)
                startActivityForResult(intent, REQUESTCODE)
            }
        }
        tv_cancel.setOnClickListener {
            KeyBoardUtil.hideSoftKeypad(et_search)
            // Clearing the text also fires the watcher below, which moves to page 0 once strSearch
            // is empty.
            et_search.setText("")
            mViewPager.currentItem = 0
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                // onTextChanged runs before afterTextChanged, so strSearch already holds the new
                // text here; deleting the last character returns to the album page.
                if (strSearch.isEmpty()) {
                    mViewPager.currentItem = 0
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                strSearch = s.toString()
            }
        })
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //过滤首尾空格
                strSearch = et_search.text.toString().trim { it <= ' ' }
                // A query that contains emoji, or is empty after trimming, shows a toast and
                // leaves the page unchanged.
                if (AppUtil.containsEmoji(strSearch)) {
                    showToast("不能输入表情")
                    return@setOnEditorActionListener false
                }
                // 判断strSearch是否为空字符串
                if (TextUtils.isEmpty(strSearch)) {
                    showToast("请输入搜索内容")
                    return@setOnEditorActionListener false
                }

                KeyBoardUtil.hideSoftKeypad(et_search)
                mSearchFragment.setSearchTitle(strSearch)
                mViewPager.currentItem = 1
                return@setOnEditorActionListener false

            }
            false
        }
    }
    private fun setonResult(mAlbumBean: SeriesListEntity) {
        val intent = Intent()
        intent.putExtra("common_key", mAlbumBean.series_title);
        intent.putExtra("common_id", mAlbumBean.series_id);
        // The caller reads the series title from common_key and its id from common_id.
        setResult(RESULT_OK, intent)
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUESTCODE ->
                //返回时
                if (resultCode == RESULT_OK) {
                    // The visible page decides which fragment's itemSelect is returned; if that is
                    // null, the activity stays open and no result is set.
                    if (mViewPager.currentItem == 0) {
                        if (mAlbumFragment.itemSelect != null) {
                            setonResult(mAlbumFragment.itemSelect!!)
                        }

                    } else {
                        if (mSearchFragment.itemSelect != null) {
                            setonResult(mSearchFragment.itemSelect!!)
                        }
                    }
                }
        }
    }


}
