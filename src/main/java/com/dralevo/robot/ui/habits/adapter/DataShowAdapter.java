/*
 * Binds date entities to square cells sized so that seven fit across the screen, with a 12dp gap
 * at each edge and 23dp between cells. Each cell's background shows whether its entity is marked
 * as clicked.
 */
package com.dralevo.robot.ui.habits.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrera.common.utils.android.ALDisplayMetricsManager;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.DateEntity;
import com.dralevo.robot.util.UIUtil;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

/**
 * date item adapter
 */

public class DataShowAdapter extends BaseRvAdapter<DateEntity, BaseViewHolder> {

    private Context context;

    public DataShowAdapter(Context context, @Nullable List<DateEntity> data) {
        super(R.layout.item_date, data);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder helper, DateEntity item) {
        int screenWidth = ALDisplayMetricsManager.getScreenWidth(context);
        int left = UIUtil.dp2px(context, 12);
        int center = UIUtil.dp2px(context, 23);
        // Integer division rounds down. For a 1080px screen at 3x density, the edge gap is 36 and
        // the cell gap is 69, giving (1080 - 72 - 414) / 7 = 84px per cell.
        int itemSize = (screenWidth - left * 2 - center * 6) / 7;

        ConstraintLayout rootView = helper.getView(R.id.rootView);
        // New params are built on every bind and replace any the recycled view had, with the cell
        // gap set as a right margin.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemSize, itemSize);
        params.rightMargin = center;
        rootView.setLayoutParams(params);

        TextView tv = helper.getView(R.id.tv_date);
        tv.setText(item.date);
        if (item.isClick) {
            tv.setBackgroundResource(R.drawable.shape_date);
        } else {
            tv.setBackgroundResource(R.drawable.shape_date_second);
        }
    }
}
