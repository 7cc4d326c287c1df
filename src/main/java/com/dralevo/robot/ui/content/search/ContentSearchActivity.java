/*
 * Content search screen: a search box over three tabs (whole, album, voice) held in a ViewPager
 * with a tab strip, both hidden until a search is accepted. Submitting a keyword from the keyboard
 * checks it, records it, shows a progress dialog, clears the presenter's lists and starts the
 * presenter's album-then-voice fetch. When that fetch ends, showWholeData fills the whole tab.
 * Selecting any tab copies the presenter's current lists, plus the keyword for the album and voice
 * tabs, into that fragment's arguments and tells the fragment to show them.
 */
package com.dralevo.robot.ui.content.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.adapter.CommonPagerAdapter;
import com.dralevo.robot.entity.AlbumEntity;
import com.dralevo.robot.entity.CoursesEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.util.AppUtil;
import com.dralevo.robot.util.KeyBoardUtil;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.util.TencentStatisticsUtils;
import com.dralevo.robot.widget.PagerSlidingCenterTabStrip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ContentSearchActivity extends BaseActivity implements ContentSearchContract.View {

    /**
     * 搜索输入框
     */
    private EditText et_search;
    /**
     * 取消按钮
     */
    private TextView tv_cancel;


    private ViewPager mViewPager;
    private List<String> mTitleList;
    private PagerSlidingCenterTabStrip mPagerSlidingCenterTabStrip;
    private List<Fragment> mFragmentList;
    private WholeSearchFragment mWholeSearchFragment;
    private AlbumSearchFragment mAlbumSearchFragment;
    private VoiceSearchFragment mVoiceSearchFragment;
    /**
     * Keyword of the last accepted search. It is passed to the album and voice tabs for their own
     * paging requests.
     */
    private String strSearch;
    private ContentSearchPresent mContentSearchPresent;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_content_search;
    }

    @Override
    protected void initData() {

    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        // Kept in a field as well as returned, so that the search action, the tab handler and
        // showWholeData can call its list methods.
        mContentSearchPresent = new ContentSearchPresent(this);
        return mContentSearchPresent;
    }

    @Override
    protected void initView() {

        et_search = $(R.id.et_search);
        tv_cancel = $(R.id.tv_cancel);
        mPagerSlidingCenterTabStrip = $(R.id.mPagerSlidingCenterTabStrip);
        mViewPager = $(R.id.mViewPager);
        KeyBoardUtil.showSoftKeyPad(et_search);
        mFragmentList = new ArrayList<>();
        mWholeSearchFragment = new WholeSearchFragment();
        mAlbumSearchFragment = new AlbumSearchFragment();
        mVoiceSearchFragment = new VoiceSearchFragment();

        mTitleList = new ArrayList<>();
        // Titles are in the same order as mFragmentList. Tab positions 0, 1 and 2 select the
        // whole, album and voice fragments, matching the cases in onPageSelected.
        mTitleList.add("综合");
        mTitleList.add("专辑");
        mTitleList.add("音频");

        mFragmentList.add(mWholeSearchFragment);
        mFragmentList.add(mAlbumSearchFragment);
        mFragmentList.add(mVoiceSearchFragment);

        CommonPagerAdapter mCommonPagerAdapter = new CommonPagerAdapter(getSupportFragmentManager(), mFragmentList, mTitleList);
        mViewPager.setAdapter(mCommonPagerAdapter);
        mPagerSlidingCenterTabStrip.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        // The tabs and pages stay invisible until a search is accepted.
        mPagerSlidingCenterTabStrip.setVisibility(View.INVISIBLE);
        mViewPager.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void bindEvent() {
        tv_cancel.setOnClickListener(v -> {
            KeyBoardUtil.hideSoftKeypad(et_search);
            finish();
        });
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {/*  表示按下回车键*/
                // The text is trimmed first, so input made only of spaces counts as empty.
                strSearch = et_search.getText().toString().trim();
                // Emoji are checked before emptiness. Either case only shows a toast and leaves
                // the tabs as they are.
                if (AppUtil.containsEmoji(strSearch)) {
                    showToast("不能输入表情");
                } else {
                    if (TextUtils.isEmpty(strSearch)) {
                        showToast("请输入搜索内容");
                    } else {
                        /*统计搜索接口*/
                        TencentStatisticsUtils.setStatisticsKeyAndPro(ContentSearchActivity.this, TencentStatisticsUtils.search, TencentStatisticsUtils.searchKeyword, strSearch);
                        // Records both the keyword and the stored user id under the search event.
                        TencentStatisticsUtils.setStatisticsKeyAndPro(ContentSearchActivity.this, TencentStatisticsUtils.search, TencentStatisticsUtils.userID, SPEngine.getSPEngine().getUserInfo().getUserId());


                        KeyBoardUtil.hideSoftKeypad(et_search);
                        // Each new search starts on the whole tab, which is the tab that
                        // showWholeData fills.
                        mViewPager.setCurrentItem(0);
                        mPagerSlidingCenterTabStrip.setVisibility(View.VISIBLE);
                        mViewPager.setVisibility(View.VISIBLE);
                        showProgressDialog(getResources().getString(R.string.please_wait), false);
                        // The presenter appends to its lists, so they are cleared before each
                        // fetch; otherwise rows from the previous keyword would stay in them.
                        mContentSearchPresent.clearCourseList();
                        mContentSearchPresent.clearSeriesList();
                        mContentSearchPresent.getAlbumSearchData(strSearch);

                    }
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tab data is pushed when a tab is selected, not when results arrive. The album
                // and voice tabs therefore read the presenter's lists only when they are chosen.
                switch (position) {
                    case 0: /*综合页面*/
                        List<AlbumEntity.SeriesListBean> searchAlbumList = mContentSearchPresent.getSeriesBeanList();
                        List<CoursesEntity.CoursesBean> courseList = mContentSearchPresent.getCourseList();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("series_list", (Serializable) searchAlbumList);
                        bundle.putSerializable("course_list", (Serializable) courseList);
                        mWholeSearchFragment.setArguments(bundle);
                        mWholeSearchFragment.showWholeData();
                        break;
                    case 1: /*专辑页面*/
                        List<AlbumEntity.SeriesListBean> albumList = mContentSearchPresent.getSeriesBeanList();
                        Bundle albumBundle = new Bundle();
                        albumBundle.putString("strSearch", strSearch);
                        albumBundle.putSerializable("series_list", (Serializable) albumList);
                        mAlbumSearchFragment.setArguments(albumBundle);
                        // showAlbumListData reads only series_list. The keyword that getSearchStr
                        // stores is first used by later refresh or load-more requests.
                        mAlbumSearchFragment.showAlbumListData();
                        mAlbumSearchFragment.getSearchStr();
                        break;
                    case 2:  /*音频页面*/
                        List<CoursesEntity.CoursesBean> voiceList = mContentSearchPresent.getCourseList();
                        Bundle voiceBundle = new Bundle();
                        voiceBundle.putString("strSearch", strSearch);
                        voiceBundle.putSerializable("course_list", (Serializable) voiceList);
                        mVoiceSearchFragment.setArguments(voiceBundle);
                        mVoiceSearchFragment.showVoiceListData();
                        mVoiceSearchFragment.getSearchStr();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyBoardUtil.hideSoftKeypad(et_search);
    }

    @Override
    public void showWholeData() {
        // Called by the presenter after both fetches succeed. It closes the dialog opened by the
        // search action and fills the whole tab with the same bundle that onPageSelected builds
        // for position 0.
        dismissProgressDialog();
        List<AlbumEntity.SeriesListBean> searchAlbumList = mContentSearchPresent.getSeriesBeanList();
        List<CoursesEntity.CoursesBean> courseList = mContentSearchPresent.getCourseList();
        Bundle bundle = new Bundle();
        bundle.putSerializable("series_list", (Serializable) searchAlbumList);
        bundle.putSerializable("course_list", (Serializable) courseList);
        mWholeSearchFragment.setArguments(bundle);
        mWholeSearchFragment.showWholeData();
    }

    public void indicatorTo(int position) {
        // Moving to a different tab fires onPageSelected, which loads that tab's data.
        mViewPager.setCurrentItem(position);
    }
}
