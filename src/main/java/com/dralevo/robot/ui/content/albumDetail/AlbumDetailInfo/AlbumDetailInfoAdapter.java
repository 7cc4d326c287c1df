/*
 * Renders an album's remark entries as text rows and image rows, with each RemakeEntity's type
 * choosing its layout. The constructor maps each type to its layout once. convert then fills a
 * row: text rows show the content string, while image rows read w and h from the image URL's
 * query, set the ImageView's ratio in the row's ConstraintLayout and load the image with a default
 * banner placeholder.
 */
package com.dralevo.robot.ui.content.albumDetail.AlbumDetailInfo;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.entity.RemakeEntity;
import com.dralevo.robot.util.AppUtil;
import com.dralevo.robot.util.GlideUtil;
import com.zh.adapterhelperlibrary.BaseMultiAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;
import java.util.Map;

public class AlbumDetailInfoAdapter extends BaseMultiAdapter<RemakeEntity, BaseViewHolder> {
    private Context mContext;
    /**
     * Holds the query map of the image row bound most recently; each image bind overwrites it and
     * reads it only within that call.
     */
    private Map<String, String> queryParams;

    public AlbumDetailInfoAdapter(Context context, @Nullable List<RemakeEntity> data) {
        super(data);
        mContext = context;
        // 2: image item, 1: text item
        bindTypeToView(RemakeEntity.TYPE_IMG, R.layout.item_img);
        bindTypeToView(RemakeEntity.TYPE_TEXT, R.layout.item_text);
    }

    @Override
    public void convert(BaseViewHolder helper, RemakeEntity item) {
        // The view type is the one mapped in the constructor, so each branch finds only the views
        // of its own layout; any other type leaves the row untouched.
        switch (helper.getItemViewType()) {
            case RemakeEntity.TYPE_TEXT:
                TextView tv_text = helper.getView(R.id.tv_text);
                tv_text.setText(item.content);

                break;
            case RemakeEntity.TYPE_IMG:
                ImageView iv_img = helper.getView(R.id.iv_img);
                String imgUrl = item.content;
                String paramSelector = imgUrl.substring(imgUrl.indexOf("?") + 1);
                // image size is carried in the url query ("w" and "h")
                queryParams = AppUtil.URLRequest(imgUrl);
                String height = queryParams.get("h");
                String width = queryParams.get("w");

                ConstraintSet set = new ConstraintSet();
                // The row's root view is cast to ConstraintLayout, so item_img must have one at
                // its root.
                ConstraintLayout constraintLayout = (ConstraintLayout) helper.itemView;
                // Cloning the row's current constraints and applying them back changes only the
                // image's ratio. For example, a URL ending in ?w=750&h=400 sets the constraint
                // ratio to 750:400. Rows are reused, so the ratio is set again on every bind.
                set.clone(constraintLayout);
                set.setDimensionRatio(R.id.iv_img, width + ":" + height);

                set.applyTo(constraintLayout);
                GlideUtil.loadImage(mContext, imgUrl, iv_img, R.mipmap.default_image_banner);
                break;

        }

    }
}
