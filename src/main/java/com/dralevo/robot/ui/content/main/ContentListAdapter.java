/*
 * Renders the flat list built by ContentListFragment using two row layouts: a theme head row
 * showing only the theme name, and a series row. The series row shows the image, titles, two
 * counts, an optional divider, and a tap that opens the series detail. The row type chooses the
 * layout in the constructor and the branch in convert.
 */
package com.dralevo.robot.ui.content.main;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.entity.ContentListEntity;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.widget.RoundedImageView;
import com.zh.adapterhelperlibrary.BaseMultiAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

public class ContentListAdapter extends BaseMultiAdapter<ContentListEntity, BaseViewHolder> {
    private Context mContext;

    public ContentListAdapter(Context mContext, @Nullable List<ContentListEntity> data) {
        super(data);
        this.mContext = mContext;
        // Each row type is mapped to its layout, and convert branches on the same types; a row of
        // any other type gets no layout here and nothing in convert.
        bindTypeToView(ContentListEntity.ITEM_TYPE_HEAD, R.layout.item_album_list);
        bindTypeToView(ContentListEntity.ITEM_TYPE_INFO, R.layout.layout_album_list_item);
    }

    @Override
    public void convert(BaseViewHolder helper, final ContentListEntity item) {
        switch (helper.getItemViewType()) {
            case ContentListEntity.ITEM_TYPE_HEAD:
                TextView tv_theme_name = helper.getView(R.id.tv_theme_name);
                TextView tv_more = helper.getView(R.id.tv_more);
                tv_theme_name.setText(item.theme_name);
                // The "more" link is always hidden in this list.
                tv_more.setVisibility(View.GONE);
                break;
            case ContentListEntity.ITEM_TYPE_INFO:
                RoundedImageView iv_theme_pic = helper.getView(R.id.iv_theme_pic);
                TextView tv_main_title = helper.getView(R.id.tv_main_title);
                TextView tv_second_title = helper.getView(R.id.tv_second_title);
                TextView tv_play_counts = helper.getView(R.id.tv_play_counts);
                TextView tv_count = helper.getView(R.id.tv_count);

                // The image and both titles are copied directly from the row.
                GlideUtil.loadRounded(mContext, item.img_url, iv_theme_pic);
                tv_main_title.setText(item.series_title);
                tv_second_title.setText(item.series_abstract);
                // TextUtils.isEmpty is true for null or "", so a missing click_count is formatted
                // as 0 rather than left blank.
                if (TextUtils.isEmpty(item.click_count)){
                    tv_play_counts.setText(String.format("共%s节",0));
                }else {
                    tv_play_counts.setText(String.format("共%s节",item.click_count));
                }
                // Same fallback for the playing count: null or empty shows "0".
                if (TextUtils.isEmpty(item.playing_count)) {
                    tv_count.setText("0");
                } else {
                    tv_count.setText(item.playing_count);
                }
                View view_divider = helper.getView(R.id.view_divider);
                // isShowDivider is set by ContentListFragment to false only for the last row.
                view_divider.setVisibility(item.isShowDivider?View.VISIBLE:View.GONE);

                RelativeLayout mParentView = helper.getView(R.id.mParentView);
                // A new listener is set on every bind, replacing any listener left from the row's
                // earlier use, so a tap uses this row's series_id.
                mParentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, AlbumDetailActivity.class).putExtra("series_id", item.series_id));
                    }
                });
                break;
        }
    }
}
