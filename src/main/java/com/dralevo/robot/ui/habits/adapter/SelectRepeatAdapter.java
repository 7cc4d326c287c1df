/*
 * Binds repeat entities to rows showing the title, a check mark only when the entity's state is
 * true, and a divider on every row but the last. Each row view is tagged with its entity, so that
 * SelectRepeatActivity's click handler can flip it.
 */
package com.dralevo.robot.ui.habits.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.entity.RepeatEntity;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

/**
 * 选择重复闹钟页面 adapter
 */

public class SelectRepeatAdapter extends BaseRvAdapter<RepeatEntity, BaseViewHolder> {

    /**
     * Keeps the constructor's list reference, so getDataList hands back the very entities the
     * activity flips.
     */
    private List<RepeatEntity> dataList;

    public SelectRepeatAdapter(@Nullable List<RepeatEntity> data) {
        super(R.layout.item_select_repeat, data);
        this.dataList = data;
    }

    @Override
    public void convert(BaseViewHolder helper, RepeatEntity item) {
        TextView tv = helper.getView(R.id.tv_repeat_title);
        ImageView imageView = helper.getView(R.id.image_select);
        View view_line = helper.getView(R.id.view_line);
        tv.setText(item.repeat_title);
        // The tag is set on every bind because views are recycled, which keeps a clicked row tied
        // to the entity it now shows.
        helper.itemView.setTag(item);

        if (item.state) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // The divider is hidden only when the row's adapter position is the last index; with seven
        // entries, only position 6 drops it.
        if (helper.getAdapterPosition() == dataList.size() - 1) {
            view_line.setVisibility(View.GONE);
        } else {
            view_line.setVisibility(View.VISIBLE);
        }
    }

    public List<RepeatEntity> getDataList() {
        return dataList;
    }
}
