/*
 * Binds album search rows to layout_album_list_item: a rounded cover image loaded from img_url,
 * the title and abstract, the course count placed into a format string, and the play count.
 */
package com.dralevo.robot.ui.content.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.entity.AlbumEntity;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.widget.RoundedImageView;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

public class SearchAlbumAdapter extends BaseRvAdapter<AlbumEntity.SeriesListBean, BaseViewHolder> {
    private Context mContext;

    public SearchAlbumAdapter(Context mContext, @Nullable List<AlbumEntity.SeriesListBean> data) {
        super(R.layout.layout_album_list_item, data);
        this.mContext = mContext;
    }

    @Override
    public void convert(BaseViewHolder helper, AlbumEntity.SeriesListBean item) {
        RoundedImageView imageView = helper.getView(R.id.iv_theme_pic);
        TextView tv_main_title = helper.getView(R.id.tv_main_title);
        TextView tv_second_title = helper.getView(R.id.tv_second_title);
        TextView tv_play_counts = helper.getView(R.id.tv_play_counts);
        TextView tv_count = helper.getView(R.id.tv_count);

        GlideUtil.loadRounded(mContext, item.img_url, imageView);
        tv_main_title.setText(item.series_title);
        tv_second_title.setText(item.series_abstract);
        // course_count fills the %s, so a count of 12 appears as 12 inside the surrounding text.
        tv_play_counts.setText(String.format("共%s节", item.course_count));
        // TextUtils.isEmpty is true for both null and "", so a missing or blank play count shows
        // as 0.
        if (TextUtils.isEmpty(item.playing_count)) {
            tv_count.setText("0");
        } else {
            tv_count.setText(item.playing_count);

        }

    }
}
