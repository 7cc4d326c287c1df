/*
 * Renders the flattened theme list that ContentPresent builds. Header entries show a theme name,
 * and info entries hold a horizontal nested list of that theme's series. Tapping a series card
 * opens AlbumDetailActivity with that series' id, taken from the row's own list.
 */
package com.dralevo.robot.ui.content.main;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.entity.SelfThemeAndSeriesEntity;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.zh.adapterhelperlibrary.BaseMultiAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import java.util.List;

/**
 * Describe: 主页主题和系列界面Adapter
 */

public class ContentThemeAdapter extends BaseMultiAdapter<SelfThemeAndSeriesEntity, BaseViewHolder> {
    private Context mContext;
    private List<SelfThemeAndSeriesEntity> data;

    public ContentThemeAdapter(Context mContext, @Nullable List<SelfThemeAndSeriesEntity> data) {
        super(data);
        this.mContext = mContext;
        this.data = data;
        // 80000000: theme header item, 90000000: series row item
        bindTypeToView(SelfThemeAndSeriesEntity.ITEM_TYPE_HEAD, R.layout.item_theme_head);
        bindTypeToView(SelfThemeAndSeriesEntity.ITEM_TYPE_INFO, R.layout.item_contentlayout_theme);
    }

    @Override
    public void convert(BaseViewHolder helper, final SelfThemeAndSeriesEntity item) {
        // The view type comes from the layouts bound in the constructor, so only the two known
        // types are drawn; any other type leaves the view untouched.
        switch (helper.getItemViewType()) {
            case SelfThemeAndSeriesEntity.ITEM_TYPE_HEAD:
                TextView tvThemeName = helper.getView(R.id.tv_theme_name);
                tvThemeName.setText(item.theme_name);
                break;
            case SelfThemeAndSeriesEntity.ITEM_TYPE_INFO:
                RecyclerView mItemRecyclerView = helper.getView(R.id.mItemRecyclerView);
                // Each bind creates a new single-row horizontal grid and a new child adapter over
                // this item's series_list.
                mItemRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1, LinearLayoutManager.HORIZONTAL, false));
                ContentThemeItemAdapter themeItemAdapter = new ContentThemeItemAdapter(mContext, item.series_list);
                mItemRecyclerView.setAdapter(themeItemAdapter);
                themeItemAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void itemClick(View view, int position) {
                        // position indexes the same series_list that backs the child adapter, so
                        // it picks out the tapped series.
                        mContext.startActivity(new Intent(mContext, AlbumDetailActivity.class)
                                .putExtra("series_id", item.series_list.get(position).series_id));
                    }
                });
                break;
        }
    }
}
