/*
 * Binds each channel entry to one cell of the channel grid, giving the cell's root layout a width
 * computed from the screen width so four cells and their gaps fit across it. The screen width is
 * read once in the constructor and reused by every convert call, which then loads the channel icon
 * with GlideUtil.loadRounded and sets the channel name.
 */
package com.dralevo.robot.ui.content.main;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.entity.ChannelEntity;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.util.UIUtil;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

public class ChannelListAdapter extends BaseRvAdapter<ChannelEntity.ChannelBean, BaseViewHolder> {
    private Context mContext;
    private int phoneWidth;

    public ChannelListAdapter(Context mContext, @Nullable List<ChannelEntity.ChannelBean> data) {
        super(R.layout.item_channrl_list, data);
        this.mContext = mContext;
        // Captured once here; convert uses this stored width for every item rather than re-reading
        // the display.
        this.phoneWidth = this.mContext.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void convert(BaseViewHolder helper, ChannelEntity.ChannelBean item) {
        ConstraintLayout constraintLayout = helper.getView(R.id.rootView);

        int paddingLeft = UIUtil.dp2px(mContext, 25);
        int item_space = UIUtil.dp2px(mContext, 30);
        int bottom_space = UIUtil.dp2px(mContext, 23);
        // Subtracts both outer paddings and three gaps, then divides by four: if dp2px gives 75
        // and 90 on a 1080px-wide screen, (1080 - 150 - 270) / 4 = 165px per cell.
        float itemWidth = (float) (this.phoneWidth - paddingLeft * 2 - item_space * 3) / 4.0F;
        // A fresh params object replaces whatever the inflated layout had, so the width and
        // margins below fully decide the cell size.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams((int) itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right margin is the gap minus the left padding; with 90 and 75 each cell gets 75px
        // on the left and 15px on the right.
        layoutParams.rightMargin = item_space - paddingLeft;
        layoutParams.leftMargin = paddingLeft;
        layoutParams.bottomMargin = bottom_space;
        constraintLayout.setLayoutParams(layoutParams);

        ImageView iv_channel_img = helper.getView(R.id.iv_channel_img);
        TextView tv_channel_name = helper.getView(R.id.tv_channel_name);

        GlideUtil.loadRounded(mContext, item.icon_url, iv_channel_img);

        tv_channel_name.setText(item.channel_name);
    }
}
