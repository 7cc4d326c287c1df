/*
 * Content screen fragment that asks ContentPresent for banners, channels and theme/series lists,
 * then renders each result as the presenter calls back through ContentContract.View. Banners go
 * into a SuperBannerView, and the theme/series entries fill a vertical list. Channels both fill a
 * two-row horizontal grid and produce one ContentListFragment page per channel in a ViewPager with
 * a tab strip. Tapping a channel in the grid collapses the app bar and selects the matching page,
 * so grid position i and pager page i must stay in step. initData uses the presenter that
 * addPresenter stores in mContentPresent.
 */
package com.dralevo.robot.ui.content.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralevo.robot.BaseFragment;
import com.dralevo.robot.R;
import com.dralevo.robot.adapter.CommonPagerAdapter;
import com.dralevo.robot.entity.BannerEntity;
import com.dralevo.robot.entity.ChannelEntity;
import com.dralevo.robot.entity.SelfThemeAndSeriesEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.content.albumList.AlbumListActivity;
import com.dralevo.robot.util.BannerIntentUtil;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.util.TencentStatisticsUtils;
import com.dralevo.robot.widget.PagerSlidingCenterTabStrip;
import com.dralevo.robot.widget.RoundedImageView;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;
import com.zh.superbanneribrary.SuperBannerView;
import com.zh.superbanneribrary.SuperHolder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 内容页
 */
public class ContentFragment extends BaseFragment implements ContentContract.View {
    private SuperBannerView mBannerViewPager;
    private ConstraintLayout mConstraintLayout;
    /**
     * Set in addPresenter and used by initData to start the three list requests.
     */
    private ContentPresent mContentPresent;
    private NestedScrollView mNestedScrollView;
    private AppBarLayout mAppBarLayout;
    private CoordinatorLayout mCoordinatorLayout;

    private RecyclerView mChannelRecyclerView;
    private RecyclerView mListRecyclerView;
    private PagerSlidingCenterTabStrip mPagerSlidingCenterTabStrip;
    private ViewPager mFragmentViewPager;
    private View view_line1;
    private View view_line2;
    /**
     * Parallel to mTitleList: page i and title i come from the same channel entry, in channel
     * order.
     */
    private List<Fragment> mContentListFragment;
    private List<String> mTitleList;
    /**
     * Only the page created last is kept here; onBind looks up each page's own image instead.
     */
    private RoundedImageView iv_banner_item;

    @Override
    @Nullable
    protected BasePresenter addPresenter() {
        // The fragment passes itself as the view so the presenter's results come back through the
        // show methods below.
        mContentPresent = new ContentPresent(this);
        return mContentPresent;
    }

    @Override
    protected void initView() {
        // getView must already return the inflated root, so this runs after the layout from
        // getLayoutResId is inflated.
        View view = getView();
        mBannerViewPager = view.findViewById(R.id.mBannerViewPager);
        mConstraintLayout = view.findViewById(R.id.mConstraintLayout);
        mNestedScrollView = view.findViewById(R.id.mNestedScrollView);
        mAppBarLayout = view.findViewById(R.id.mAppBarLayout);
        mCoordinatorLayout = view.findViewById(R.id.mCoordinatorLayout);

        mChannelRecyclerView = view.findViewById(R.id.mChannelRecyclerView);
        mListRecyclerView = view.findViewById(R.id.mListRecyclerView);
        mPagerSlidingCenterTabStrip = view.findViewById(R.id.mPagerSlidingCenterTabStrip);
        mFragmentViewPager = view.findViewById(R.id.mFragmentViewPager);

        view_line1 = view.findViewById(R.id.view_line1);
        view_line2 = view.findViewById(R.id.view_line2);

        // Two rows scrolling horizontally, so channels fill column by column, two per column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.HORIZONTAL, false);
        mChannelRecyclerView.setLayoutManager(gridLayoutManager);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mListRecyclerView.setLayoutManager(linearLayoutManager);

        mContentListFragment = new ArrayList<>();
        mTitleList = new ArrayList<>();
    }

    @Override
    protected void bindEvent() {
    }

    @Override
    protected void initData() {
        // Starts the three independent requests; their results arrive through showBannerLists,
        // showChannelLists and showThemeAndSeriesList.
        mContentPresent.getBannerLists();
        mContentPresent.getChannelList();
        mContentPresent.getThemeAndSeries();

        // Banner display options are set here, beside the requests, and are in place before
        // showBannerLists hands over the data.
        mBannerViewPager.setOpenSuperMode(true);
        mBannerViewPager.showIndicator(false);
        //默认的item,如果有两侧的item ， 设置margin
        mBannerViewPager.setSuperModeMargin(12, 8, false);

    }

    @Override
    public void showRefreshData(String type) {
    }

    @Override
    public void showLoadMore(String type) {
    }

    @Override
    public void showCollection(String type) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_content;
    }

    @Override
    public void showBannerLists(final List<BannerEntity.BannerBean> mBannerList) {
        // A null or empty list leaves the banner without data and returns early.
        if (mBannerList == null || mBannerList.size() == 0) {
            view_line1.setVisibility(View.GONE);
            return;
        }
        view_line1.setVisibility(View.GONE);
        // Looping is turned on only when there is more than one banner; a single banner stays
        // static.
        if (mBannerList.size() == 1) {
            mBannerViewPager.openLoop(false);
        } else {
            mBannerViewPager.openLoop(true);
        }
        mBannerViewPager.setViewData(mBannerList, new SuperHolder<BannerEntity.BannerBean>() {
            @Override
            public android.view.View createView(ViewGroup parent) {
                // Each banner page inflates its own layout without a parent.
                android.view.View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_content_banner, null);
                iv_banner_item = view.findViewById(R.id.iv_banner_item);
                return view;
            }

            // The click listener captures this page's data, so a tap opens the entry bound to that
            // page.
            @Override
            public void onBind(android.view.View view, int i, final BannerEntity.BannerBean data) {
                // The page's own image; the field keeps only the page created last.
                RoundedImageView iv_banner_item = view.findViewById(R.id.iv_banner_item);
                GlideUtil.loadRounded(getActivity(), data.img_url, iv_banner_item);
                GlideUtil.loadImage(getActivity(), data.img_url, iv_banner_item, R.mipmap.default_image_banner);
                iv_banner_item.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // BannerIntentUtil is given the activity, the value 1 and the tapped
                        // banner entry.
                        new BannerIntentUtil(getActivity(), 1, data);
                    }
                });
            }
        });
    }

    @Override
    public void showChannelLists(List<ChannelEntity.ChannelBean> mChannelList) {
        // The same list backs the grid adapter, the pager pages and the click handler, so an index
        // means the same channel in all three.
        final ChannelListAdapter channelListAdapter = new ChannelListAdapter(getActivity(), mChannelList);
        mChannelRecyclerView.setAdapter(channelListAdapter);

        // Builds one ContentListFragment per channel, handing it the channel id through its
        // arguments; ContentListFragment reads "channel_id" when it becomes visible.
        for (int i = 0; i < mChannelList.size(); i++) {
            Fragment fragment = new ContentListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("channel_id", mChannelList.get(i).channel_id);
            fragment.setArguments(bundle);

            mContentListFragment.add(fragment);
            mTitleList.add(mChannelList.get(i).channel_name);
        }
        // The child fragment manager ties the channel pages to this fragment's lifecycle.
        CommonPagerAdapter mAdapter = new CommonPagerAdapter(getChildFragmentManager(), mContentListFragment, mTitleList);
        mFragmentViewPager.setAdapter(mAdapter);
        // The tab strip is attached after the adapter is set, so it can read the pager's titles.
        mPagerSlidingCenterTabStrip.setViewPager(mFragmentViewPager);

        mFragmentViewPager.setCurrentItem(0);
        // Grid position i picks both the channel reported to the statistics calls and the pager
        // page shown.
        channelListAdapter.setOnItemClickListener((view, i) -> {
            TencentStatisticsUtils.setStatisticsKeyAndPro(getActivity(), TencentStatisticsUtils.clickChannel, TencentStatisticsUtils.channelName, mChannelList.get(i).channel_name);
            TencentStatisticsUtils.setStatisticsKeyAndPro(getActivity(), TencentStatisticsUtils.clickChannel, TencentStatisticsUtils.channelID, mChannelList.get(i).channel_id);
            TencentStatisticsUtils.setStatisticsKeyAndPro(getActivity(), TencentStatisticsUtils.clickChannel, TencentStatisticsUtils.userID, SPEngine.getSPEngine().getUserInfo().getUserId());
            // The height of the top section is used as the distance to scroll the app bar.
            int y = mConstraintLayout.getHeight();
            // A fling of zero velocity gives the nested scroll view no fling momentum before the
            // app bar is moved.
            mNestedScrollView.fling(0);

            ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior().onNestedPreScroll(mCoordinatorLayout, mAppBarLayout, null, 0, y, new int[]{0, 0}, 0);
            mFragmentViewPager.setCurrentItem(i);
        });
    }

    @Override
    public void showThemeAndSeriesList(final List<SelfThemeAndSeriesEntity> mSelfThemeAndSeriesList) {
        // The divider is shown whenever the list arrives; dividerInvisible hides it again.
        view_line2.setVisibility(android.view.View.VISIBLE);
        ContentThemeAdapter contentThemeAdapter = new ContentThemeAdapter(getActivity(), mSelfThemeAndSeriesList);
        mListRecyclerView.setAdapter(contentThemeAdapter);
        contentThemeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClick(android.view.View view, int i) {
                // Only head rows respond; they open the album list with the theme id and the theme
                // name as "common_key".
                if (mSelfThemeAndSeriesList.get(i).type == SelfThemeAndSeriesEntity.ITEM_TYPE_HEAD) {
                    startActivity(new Intent(getActivity(), AlbumListActivity.class).putExtra("theme_id", mSelfThemeAndSeriesList.get(i).theme_id).putExtra("common_key", mSelfThemeAndSeriesList.get(i).theme_name));
                }
            }
        });
    }

    @Override
    public void dividerInvisible() {
        view_line2.setVisibility(android.view.View.GONE);
    }
}
