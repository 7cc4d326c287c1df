/*
 * Fills each item_device_list row from one device entry. The row shows the name, robot_id from
 * index 15 on in upper case, and the avatar loaded by Glide. A marker is visible only for the
 * current robot.
 */
package com.dralevo.robot.ui.bindDevice;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.DeviceListEntity;
import com.dralevo.robot.widget.RoundedImageView;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

public class DeviceListAdapter extends BaseRvAdapter<DeviceListEntity.ListBean, BaseViewHolder> {

    /**
     * Kept for Glide.with, which ties each image load to this context.
     */
    private Context mContext;

    public DeviceListAdapter(Context context, @Nullable List<DeviceListEntity.ListBean> data) {
        super(R.layout.item_device_list, data);
        mContext = context;
    }

    @Override
    public void convert(BaseViewHolder holder, DeviceListEntity.ListBean item) {
        TextView tvDeviceName = holder.getView(R.id.tv_device_name);
        TextView tvModel = holder.getView(R.id.tv_model);
        RoundedImageView tvDeviceHead = holder.getView(R.id.tv_device_head);
        tvDeviceName.setText(item.name);
        String robotId = item.robot_id;
        // robot_id needs at least 15 characters, or substring throws. For example, a 20-character
        // id shows its last 5 characters in upper case.
        tvModel.setText(robotId.substring(15, robotId.length()).toUpperCase());
        Glide.with(mContext).load(item.avatar_url).into(tvDeviceHead);

        ImageView ivIsCurrent = holder.getView(R.id.iv_isCurrent);
        // Both branches set visibility, so a reused row view never keeps the marker of an earlier
        // item.
        if (item.isCurrentRobot) {
            ivIsCurrent.setVisibility(View.VISIBLE);
        } else {
            ivIsCurrent.setVisibility(View.GONE);
        }
    }
}
