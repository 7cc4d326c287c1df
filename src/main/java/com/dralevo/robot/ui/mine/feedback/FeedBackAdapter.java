/*
 * Shows each picture path from FeedBackActivity as a thumbnail with a delete button, and calls
 * back into that activity to remove it. The context must be a FeedBackActivity, because the click
 * handler casts it to reach removePic and mFootView.
 */
package com.dralevo.robot.ui.mine.feedback;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.dralevo.robot.R;
import com.dralevo.robot.util.GlideUtil;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

/**
 * Description  : 反馈adapter
 */
public class FeedBackAdapter extends BaseRvAdapter<String, BaseViewHolder> {
    private Context context;

    public FeedBackAdapter(Context context, @Nullable List<String> data) {
        super(R.layout.item_feed_back, data);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, String url) {
        // The position is read when the row is bound and kept by the listener as the index passed
        // to removePic.
        final int adapterPosition = holder.getAdapterPosition();
        ImageView imageView = holder.getView(R.id.imageview);
        GlideUtil.load(context, url, imageView);

        ImageView iv_delete = holder.getView(R.id.iv_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FeedBackActivity) context).removePic(adapterPosition);
                // After a removal fewer than nine pictures remain, so the add tile is shown again.
                if (((FeedBackActivity) context).mFootView.getVisibility() != View.VISIBLE) {
                    ((FeedBackActivity) context).mFootView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

}
