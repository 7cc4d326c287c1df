/*
 * Binds each theme as a titled row holding a horizontal list of its series. The row's "more" view
 * opens the album list for the theme, and a series cell opens the album detail for that series.
 * The caller supplies the outer row layout, while the inner cells always use
 * item_theme_content_view.
 */
package com.dralevo.robot.ui.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.entity.ThemeAndSeriesEntity;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.ui.content.albumList.AlbumListActivity;
import com.dralevo.robot.util.GlideUtil;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ThemeAdapter extends BaseRvAdapter<ThemeAndSeriesEntity.ThemeListBean, BaseViewHolder> {

    /**
     * Used both to start activities and by the inner adapter, which as a non-static inner class
     * reads this field directly.
     */
    private Context mContext;

    public ThemeAdapter(int layoutResId, @Nullable List<ThemeAndSeriesEntity.ThemeListBean> data, Context context) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, ThemeAndSeriesEntity.ThemeListBean item) {
        RecyclerView rvChild = helper.getView(R.id.rv_child_content);
        ((TextView) helper.getView(R.id.tv_content_title)).setText(item.theme_name);
        // The theme id travels as the view's tag and is read back as a String on click, so a null
        // id makes the click do nothing. The listener is replaced on every bind.
        helper.getView(R.id.tv_more).setTag(item.theme_id);

        helper.getView(R.id.tv_more).setOnClickListener(v -> {
            if (v.getTag() != null) {
                mContext.startActivity(new Intent(mContext, AlbumListActivity.class)
                        .putExtra("theme_id", (String) v.getTag())
                        .putExtra("common_key", item.theme_name));
            }
        });
        // Every bind gives the nested list a new layout manager, and an adapter built from this
        // theme's series_list. A recycled row therefore never keeps the previous theme's series.
        rvChild.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        ThemeItemAdapter adapter = new ThemeItemAdapter(mContext, R.layout.item_theme_content_view, item.series_list);
        rvChild.setAdapter(adapter);
    }

    private class ThemeItemAdapter extends CommonAdapter<ThemeAndSeriesEntity.SeriesListBean> {
        ThemeItemAdapter(Context context, int layoutId, List<ThemeAndSeriesEntity.SeriesListBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, ThemeAndSeriesEntity.SeriesListBean item, int position) {
            ImageView imageView = holder.getView(R.id.image_theme);
            ((TextView) holder.getView(R.id.tv_theme_name)).setText(item.series_title);
            GlideUtil.loadImage(mContext, item.img_url, imageView, R.mipmap.default_image_list);

            // The series id is stored the same way as the theme id, so a cell whose series_id is
            // null opens nothing when clicked.
            holder.itemView.setTag(item.series_id);

            holder.itemView.setOnClickListener(v -> {
                if (v.getTag() != null) {
                    mContext.startActivity(new Intent(mContext, AlbumDetailActivity.class)
                            .putExtra("series_id", (String) v.getTag()));
                }
            });
        }
    }
}
