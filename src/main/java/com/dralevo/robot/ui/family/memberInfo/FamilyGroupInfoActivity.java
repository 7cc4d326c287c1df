/*
 * Shows the family group screen: the baby's name and avatar, a member count and a four-column grid
 * of members. From it the user can open the invite, baby-info and member-detail screens. Each
 * onResume asks FamilyGroupInfoPresent to load the group, and the presenter calls back into
 * showFamilyMember, which rebuilds the screen with a fresh adapter. The baby info sent to the
 * baby-info screen is read back from the presenter, so it exists only after a load has succeeded.
 */
package com.dralevo.robot.ui.family.memberInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.widget.RoundedImageView;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class FamilyGroupInfoActivity extends BaseActivity implements FamilyGroupInfoContract.View, View.OnClickListener {

    /**
     * Created in addPresenter and then used from onResume and onClick, so it must exist before
     * either of them runs.
     */
    private FamilyGroupInfoPresent mFamilyGroupInfoPresent;
    private RoundedImageView family_icon;
    private TextView tv_baby_name, tv_group_count;
    private RecyclerView mRecyclerView;
    private ConstraintLayout babyLayout, ctlBut;

    @Override
    protected void initData() {
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        mFamilyGroupInfoPresent = new FamilyGroupInfoPresent(this);
        return mFamilyGroupInfoPresent;
    }

    @Override
    protected void initView() {
        family_icon = $(R.id.family_icon);
        tv_baby_name = $(R.id.tv_baby_name);
        tv_group_count = $(R.id.tv_group_count);
        mRecyclerView = $(R.id.rv_member);
        babyLayout = $(R.id.babyLayout);
        ctlBut = $(R.id.ctl_but);
        // Four columns; FamilyGroupInfoAdapter sizes each cell to a quarter of the screen width to
        // match this count.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the screen after the user returns from the invite,
        // baby-info or member screens.
        mFamilyGroupInfoPresent.getFamilyMember();
    }

    @Override
    protected void bindEvent() {
        findViewById(R.id.tv_invite).setOnClickListener(this);
        // tv_baby_name gets its listener in showFamilyMember instead, because whether tapping it
        // does anything depends on the loaded data.
        babyLayout.setOnClickListener(this);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void showFamilyMember(FamilyMemberEntity familyMemberEntity) {
        String baby_name = familyMemberEntity.baby_info.baby_name;
        // The manager flag saved with the robot info only picks which fixed prompt is shown when
        // no baby name is set.
        boolean manager = SPEngine.getSPEngine().getRobotInfo().isManager();
        tv_baby_name.setVisibility(View.VISIBLE);
        // A non-empty name is shown as is, and tapping it does nothing. An empty name shows a
        // prompt whose tap opens the baby-info screen through onClick. Both inner branches attach
        // the same listener; only the text differs.
        if (!TextUtils.isEmpty(baby_name)) {
            tv_baby_name.setText(baby_name);
            tv_baby_name.setOnClickListener(null);
        } else {
            if (manager) {
                tv_baby_name.setText("点击编辑");
                tv_baby_name.setOnClickListener(this);
            } else {
                tv_baby_name.setText("我的宝宝");
                tv_baby_name.setOnClickListener(this);
            }
        }
        // The member list size fills the %d, so three members give a label ending in (3).
        tv_group_count.setText(String.format("群成员(%d)", familyMemberEntity.member_list.size()));
        // Gender "1" and "2" choose their own avatars; "0" and any other value fall back to the
        // default avatar.
        switch (familyMemberEntity.baby_info.gender) {
            case "0":
                family_icon.setImageResource(R.mipmap.avatar_moren);
                break;
            case "1":
                family_icon.setImageResource(R.mipmap.avatar_nan);
                break;
            case "2":
                family_icon.setImageResource(R.mipmap.avatar_nv);
                break;
            default:
                family_icon.setImageResource(R.mipmap.avatar_moren);
                break;
        }
        // A new adapter is built on each load and replaces the previous one on the grid.
        FamilyGroupInfoAdapter adapter = new FamilyGroupInfoAdapter(this, familyMemberEntity.member_list);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // Sends the whole member list plus the tapped member's user_id. MemberInfoActivity
                // uses the list for its leave/transfer choice and the id to load that member.
                startActivity(new Intent(FamilyGroupInfoActivity.this, MemberInfoActivity.class)
                        .putExtra("common_list", (Serializable) familyMemberEntity.member_list)
                        .putExtra("common_key", familyMemberEntity.member_list.get(position).user_id));
            }
        });
        // The ctlBut area is visible only when the response marks the current user as admin.
        if (familyMemberEntity.is_admin) {
            ctlBut.setVisibility(View.VISIBLE);
        } else {
            ctlBut.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The baby name text and babyLayout both open BabyInfoActivity with the presenter's stored
        // baby info, which is null if no load has succeeded yet.
        switch (view.getId()) {
            case R.id.tv_invite:
                startActivity(new Intent(this, InviteFamilyActivity.class));
                break;
            case R.id.tv_baby_name:
                startActivity(new Intent(this, BabyInfoActivity.class).putExtra("baby_info", mFamilyGroupInfoPresent.getBabyInfo()));
                break;
            case R.id.babyLayout:
                startActivity(new Intent(this, BabyInfoActivity.class).putExtra("baby_info", mFamilyGroupInfoPresent.getBabyInfo()));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for REQUEST_CODE_NAME updates the name. The new name arrives in
        // "common_key", and its tap is disabled, as for a non-empty name in showFamilyMember.
        if (resultCode == Activity.RESULT_OK && requestCode == EditNameActivity.REQUEST_CODE_NAME) {
            String common_key = data.getStringExtra("common_key");
            tv_baby_name.setText(common_key);
            tv_baby_name.setOnClickListener(null);

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_family_group;
    }
}
