/*
 * Fills one row of the album list from a bean: the cover loaded through GlideUtil, the title, the
 * abstract, the lesson count, the play count and a divider.
 */
package com.dralevo.robot.ui.content.albumList;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.widget.RoundedImageView;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

/**
 * 专辑列表
 */
public class AlbumListAdapter extends BaseRvAdapter<AlbumListEntity.AlbumListBean, BaseViewHolder> {
    private Context mContext;
    private List<AlbumListEntity.AlbumListBean> data;

    public AlbumListAdapter(Context context, @Nullable List<AlbumListEntity.AlbumListBean> data) {
        super(R.layout.layout_album_list_item, data);
        this.mContext = context;
        this.data = data;
    }

    /**
     * Called for each row as it is bound. The divider follows showDivider, which the activity sets
     * so that only the last row has none.
     */
    @Override
    public void convert(BaseViewHolder helper, AlbumListEntity.AlbumListBean item) {
        RoundedImageView ivThemePic = helper.getView(R.id.iv_theme_pic);
        TextView tvMainTitle = helper.getView(R.id.tv_main_title);
        TextView tvSecondTitle = helper.getView(R.id.tv_second_title);
        TextView tvPlayCounts = helper.getView(R.id.tv_play_counts);
        TextView tvCount = helper.getView(R.id.tv_count);
        GlideUtil.loadRounded(mContext, item.img_url, ivThemePic);
        tvMainTitle.setText(item.series_title);
        tvSecondTitle.setText(item.series_abstract);
        // course_count is put into the text as it is, so a null value shows as the word null.
        tvPlayCounts.setText(String.format("共%s节", item.course_count));
        View viewDivider = helper.getView(R.id.view_divider);
        if (item.showDivider) {
            viewDivider.setVisibility(View.VISIBLE);
        } else {
            viewDivider.setVisibility(View.GONE);
        }
        // A missing or empty play count is shown as 0 instead of a blank field.
        if (TextUtils.isEmpty(item.playing_count)) {
            tvCount.setText("0");
        } else {
            tvCount.setText(item.playing_count);
        }
    }
}
