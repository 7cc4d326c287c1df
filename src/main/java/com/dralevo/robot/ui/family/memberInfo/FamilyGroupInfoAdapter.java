/*
 * Binds each family member to a grid cell: a rounded avatar loaded through GlideUtil, the call
 * name and a manager badge. The screen width is read once in the constructor, and every cell is
 * given a quarter of it to match the four-column grid used by FamilyGroupInfoActivity.
 */
package com.dralevo.robot.ui.family.memberInfo;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.widget.RoundedImageView;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

public class FamilyGroupInfoAdapter extends BaseRvAdapter<FamilyMemberEntity.MemberListBean, BaseViewHolder> {

    private Context mContext;
    /**
     * Screen width in pixels, captured once when the adapter is constructed.
     */
    private int phoneWidth;

    public FamilyGroupInfoAdapter(Context context, @Nullable List<FamilyMemberEntity.MemberListBean> data) {
        super(R.layout.layout_family_member, data);
        mContext = context;
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        phoneWidth = manager.getDefaultDisplay().getWidth();
    }

    @Override
    public void convert(BaseViewHolder holder, FamilyMemberEntity.MemberListBean item) {
        ConstraintLayout mRootView = holder.getView(R.id.mRootView);
        // Fixed width of a quarter of the screen: a 1080 px wide screen gives 270 px per cell.
        // Integer division drops the remainder, so 1081 px also gives 270.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(phoneWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(params);
        RoundedImageView iv_role_img = holder.getView(R.id.iv_role_img);
        GlideUtil.loadRounded(mContext, item.avatar_url, iv_role_img);
        TextView tv_role_name = holder.getView(R.id.tv_role_name);
        tv_role_name.setText(item.call_name);
        ImageView iv_manager = holder.getView(R.id.iv_manager);
        // The badge shows only for role "1". Visibility is set in both branches because a recycled
        // holder keeps whatever visibility it had for its last member.
        if (item.role.equals("1")) {
            iv_manager.setVisibility(View.VISIBLE);
        } else {
            iv_manager.setVisibility(View.GONE);
        }
    }
}
