/*
 * Binds a list of strings to rows whose song text view flips its own selected state on each click,
 * shows the new state in a toast, and then asks the whole list to redraw. The item string passed
 * to convert is not used when binding.
 */
package com.dralevo.robot.ui.dance.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.util.ToastUtil;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

public class DancePanelAdapter extends BaseRvAdapter<String, BaseViewHolder> {
    private Context mContext;

    public DancePanelAdapter(int layoutResId, @Nullable List<String> data, Context context) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        final TextView tv_song = helper.getView(R.id.tv_song);
        tv_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_song.setSelected(!tv_song.isSelected());
                ToastUtil.showToast(tv_song.isSelected() + " ");
                notifyDataSetChanged();
            }
        });

    }
}
