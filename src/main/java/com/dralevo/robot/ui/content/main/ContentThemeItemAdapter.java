/*
 * Shows one theme's horizontal row of series cards, each with a rounded cover image loaded through
 * GlideUtil and the series title. Card width is derived from the screen width, which is read once
 * when the adapter is built.
 */
package com.dralevo.robot.ui.content.main;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.entity.SelfThemeAndSeriesEntity;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.util.UIUtil;
import com.dralevo.robot.widget.RoundedImageView;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

/**
 * Describe: 主页主题内item的Adapter
 */
public class ContentThemeItemAdapter extends BaseRvAdapter<SelfThemeAndSeriesEntity.SeriesListBean, BaseViewHolder> {
    private Context mContext;
    private int phoneWidth;

    public ContentThemeItemAdapter(Context mContext, @Nullable List<SelfThemeAndSeriesEntity.SeriesListBean> data) {
        super(R.layout.item_theme_content, data);
        this.mContext = mContext;
        WindowManager systemService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = systemService.getDefaultDisplay();
        // Screen width in pixels, read once; a later rotation or resize does not update it.
        phoneWidth = defaultDisplay.getWidth();
    }

    @Override
    public void convert(BaseViewHolder helper, SelfThemeAndSeriesEntity.SeriesListBean item) {
        ConstraintLayout rootView = helper.getView(R.id.mRootView);
        int dp12 = UIUtil.dp2px(mContext, 12f);
        // 3.5 items visible per screen width
        ViewGroup.MarginLayoutParams mParams = new ViewGroup.MarginLayoutParams((int) ((phoneWidth - 5 * dp12) / 3.5f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 12dp right margin spaces the cards. These params are rebuilt on every bind and replace
        // the root view's previous layout params.
        mParams.rightMargin = dp12;
        rootView.setLayoutParams(mParams);

        RoundedImageView albumPic = helper.getView(R.id.iv_album_pic);
        GlideUtil.loadRounded(mContext, item.img_url, albumPic);
        TextView title = helper.getView(R.id.tv_album_name);
        title.setText(item.series_title);
    }
}
