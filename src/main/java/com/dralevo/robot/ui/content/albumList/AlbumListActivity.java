/*
 * Shows the albums of one theme as a pull-to-refresh list and is the view side of AlbumContract
 * for AlbumListPresent. The theme id and title come in as intent extras. initData asks the
 * presenter for the first page, and pull-down and pull-up call its refresh and load-more methods
 * with the same theme id. The presenter owns the row list, which the adapter and the click handler
 * read by position, and it calls the show methods here once responses arrive on the main thread.
 * EventBus events switch the play button while the screen exists.
 */
package com.dralevo.robot.ui.content.albumList;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.EventEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.LoadPageHolder;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.util.TencentStatisticsUtils;
import com.dralevo.robot.widget.TitleBar;
import com.dralevo.robot.widget.refresh.SimpleBottomView;
import com.dralevo.robot.widget.refresh.SimpleLoadView;
import com.dralevo.robot.widget.refresh.SimpleRefreshView;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * 专辑列表
 */
public class AlbumListActivity extends BaseActivity implements AlbumContract.View {
    private LoadPageHolder mLoadPageHolder;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private AlbumListPresent mAlbumListPresent;
    private AlbumListAdapter mAlbumListAdapter;
    private SimpleRefreshLayout mSimpleRefreshLayout;
    /**
     * Taken from the "theme_id" extra and kept so that refresh and load-more ask for the same
     * theme as the first load; it is null if the extra is missing.
     */
    private String theme_id;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_albunlist;
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        // initView and initData both use this field, so it has to be set before either of them
        // runs.
        mAlbumListPresent = new AlbumListPresent(this);
        return mAlbumListPresent;
    }

    @Override
    protected void initView() {
        mTitleBar = $(R.id.title_bar);

        // Used both as the title text and as a statistics property; the two statistics events are
        // sent only when it is non-empty.
        String commonKey = getIntent().getStringExtra("common_key");
        if (!TextUtils.isEmpty(commonKey)) {
            TencentStatisticsUtils.setStatisticsKeyAndPro(AlbumListActivity.this, TencentStatisticsUtils.themeExposure, TencentStatisticsUtils.themeName, commonKey);
            TencentStatisticsUtils.setStatisticsKeyAndPro(AlbumListActivity.this, TencentStatisticsUtils.userID, TencentStatisticsUtils.userID, SPEngine.getSPEngine().getUserInfo().getUserId());
        }

        mTitleBar.setTitleText(commonKey);
        mSimpleRefreshLayout = $(R.id.mSimpleRefreshLayout);
        mRecyclerView = $(R.id.mRecyclerView);
        mLoadPageHolder = new LoadPageHolder(this, mTitleBar);
        mSimpleRefreshLayout.setScrollEnable(true);
        mSimpleRefreshLayout.setPullUpEnable(true);
        mSimpleRefreshLayout.setPullDownEnable(true);
        mSimpleRefreshLayout.setHeaderView(new SimpleRefreshView(this));
        mSimpleRefreshLayout.setFooterView(new SimpleLoadView(this));
        mSimpleRefreshLayout.setBottomView(new SimpleBottomView(this));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is handed the presenter's list object, which the presenter fills and clears
        // in place before asking for notifyDataSetChanged.
        mAlbumListAdapter = new AlbumListAdapter(this, mAlbumListPresent.getAllListData());
        mRecyclerView.setAdapter(mAlbumListAdapter);

        // Sets the play button's visibility at start from the stored robot info; later changes
        // come through onEvent.
        if (SPEngine.getSPEngine().getRobotInfo().isShowPlay()) {
            setPlayImageView(View.VISIBLE);
        } else {
            setPlayImageView(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, which ties onEvent to the life of this
        // screen.
        EventBus.getDefault().register(this);
        theme_id = getIntent().getStringExtra("theme_id");
        if (!TextUtils.isEmpty(theme_id)) {
            TencentStatisticsUtils.setStatisticsKeyAndPro(AlbumListActivity.this, TencentStatisticsUtils.themeExposure, TencentStatisticsUtils.themelID, theme_id);
        }
        // Loads the first page: the presenter resets to page 1, appends the rows and then calls
        // showAlbumListData.
        mAlbumListPresent.getAlbumListDate(theme_id);
    }

    @Override
    protected void bindEvent() {
        mAlbumListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                TencentStatisticsUtils.setStatisticsKeyAndPro(AlbumListActivity.this, TencentStatisticsUtils.albumExposure, TencentStatisticsUtils.buttonName, "点击专辑条目、点击查看专辑");
                TencentStatisticsUtils.setStatisticsKeyAndPro(AlbumListActivity.this, TencentStatisticsUtils.albumExposure, TencentStatisticsUtils.userID, SPEngine.getSPEngine().getUserInfo().getUserId());
                // position indexes the presenter's list, the same list the adapter draws, so the
                // tapped row's series_id opens its detail screen.
                startActivity(new Intent(AlbumListActivity.this, AlbumDetailActivity.class).putExtra("series_id", mAlbumListPresent.getAllListData().get(position).series_id));
            }
        });
        mSimpleRefreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads page 1; the old rows stay on screen until a reply replaces them.
                mAlbumListPresent.getRefreshData(theme_id);
            }

            @Override
            public void onLoadMore() {
                // Asks for the next page; if it fails, the presenter steps the page number back,
                // so the next pull asks for the same page again.
                mAlbumListPresent.getLoadMoreData(theme_id);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showAlbumListData() {
        List<AlbumListEntity.AlbumListBean> allListData = mAlbumListPresent.getAllListData();
        // A null or empty list switches the page holder to its empty state instead of the list.
        if (allListData != null && allListData.size() != 0) {
            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS);
            // Every row shows a divider except the last: for 3 rows the flags become true, true,
            // false.
            for (int i = 0; i < allListData.size(); i++) {
                if (i == allListData.size() - 1) {
                    allListData.get(i).showDivider = false;
                } else {
                    allListData.get(i).showDivider = true;
                }
            }
            notifyDataSetChanged();

        } else {
            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);
        }
    }

    @Override
    public void showRefreshData(List<AlbumListEntity.AlbumListBean> albumListBeanList) {
        // Fewer than 20 rows, which is the page size the presenter asks for, is treated as the
        // last page, so no-more is shown before the refresh ends.
        if (albumListBeanList.size() < 20) {
            mSimpleRefreshLayout.showNoMore(true);
        }
        mSimpleRefreshLayout.onRefreshComplete();
        // Uses the same divider rule as showAlbumListData; the list passed in is the presenter's
        // whole list, not just the new page.
        for (int i = 0; i < albumListBeanList.size(); i++) {
            if (i == albumListBeanList.size() - 1) {
                albumListBeanList.get(i).showDivider = false;
            } else {
                albumListBeanList.get(i).showDivider = true;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void showLoadMoreData(List<AlbumListEntity.AlbumListBean> albumListBeanList) {
        // Only the new page is passed here; the presenter has already appended it and notified the
        // adapter.
        if (albumListBeanList != null && albumListBeanList.size() > 0) {
            mSimpleRefreshLayout.onLoadMoreComplete();
            if (albumListBeanList.size() < 20) {
                mSimpleRefreshLayout.onLoadMoreComplete();
                mSimpleRefreshLayout.showNoMore(false);
            }
        } else {
            // A null or empty page means there are no more rows to load.
            mSimpleRefreshLayout.showNoMore(true);
            mSimpleRefreshLayout.onLoadMoreComplete();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mAlbumListAdapter.notifyDataSetChanged();
    }

    @Override
    public void finishLoading() {
        // A failed request: the rows and the paging stay as they were.
        mSimpleRefreshLayout.onRefreshComplete();
        mSimpleRefreshLayout.onLoadMoreComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEntity entity) {
        // Other keys are ignored; the value must be a boxed Integer visibility constant such as
        // View.VISIBLE, because the cast below throws on any other type.
        if ("set_main_play".equals(entity.key)) {
            L.d("AbuList", "收到消息" + entity.key + "---" + entity.value);
            if (entity.value != null) {
                setPlayImageView((Integer) entity.value);
            }

        }
    }
}
