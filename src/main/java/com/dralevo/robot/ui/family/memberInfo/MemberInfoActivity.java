/*
 * Shows one family member's details and lets the user rename their own relation, leave the family,
 * or, as manager, remove another member. initData reads the member list and target user id passed
 * by FamilyGroupInfoActivity. Each onResume refreshes the manager flag from robot info and only
 * then asks MemberInfoPresent for the member, because showMemberInfo and onClick branch on that
 * flag. The presenter reports back through showMemberInfo, goRobotListView after the user leaves,
 * infoViewFinish after another member is removed, and finishDialog to close the progress dialog.
 */
package com.dralevo.robot.ui.family.memberInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.ActivityTack;
import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.entity.RobotsInfoEntity;
import com.dralevo.robot.net.repository.DeviceRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.widget.RoundedImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class MemberInfoActivity extends BaseActivity implements View.OnClickListener, MemberInfoContract.View {

    private TextView tv_relation, tv_named, tv_phone, tv_exit_family, tv_info;
    private RoundedImageView iv_user_header;
    /**
     * Member list from the intent. Used to decide between a manager transfer and a plain exit, and
     * passed to the presenter to pick a new manager from.
     */
    private List<FamilyMemberEntity.MemberListBean> mMemberBeanList;
    private String userID;
    private MemberInfoPresent mMemberInfoPresent;
    /**
     * Stays false until the robot info request succeeds.
     */
    private boolean isManager;

    @Override
    protected void initData() {
        mMemberBeanList = (List<FamilyMemberEntity.MemberListBean>) getIntent().getSerializableExtra("common_list");
        userID = getIntent().getStringExtra("common_key");
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        mMemberInfoPresent = new MemberInfoPresent(this, this);
        return mMemberInfoPresent;
    }

    @Override
    protected void initView() {
        tv_relation = $(R.id.tv_relation);
        tv_named = $(R.id.tv_named);
        tv_phone = $(R.id.tv_phone);
        iv_user_header = $(R.id.iv_user_header);
        tv_exit_family = $(R.id.tv_exit_family);
        tv_info = $(R.id.tv_info);

    }

    @Override
    @SuppressLint("CheckResult")
    protected void onResume() {
        super.onResume();
        // Robot info is fetched on the IO thread and handled on the main thread.
        DeviceRepository.getRobotsInfo(SPEngine.getSPEngine().getRobotInfo().getRobotId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseEntity<RobotsInfoEntity>>() {
                    @Override
                    public void accept(BaseEntity<RobotsInfoEntity> robotsInfoEntityBaseEntity) throws Exception {
                        if(robotsInfoEntityBaseEntity.isSuccess()){
                            // The fresh manager flag is also written back to the saved robot info,
                            // which FamilyGroupInfoActivity reads for its prompt.
                            isManager = robotsInfoEntityBaseEntity.res_data.robot_info.isManager();
                            SPEngine.getSPEngine().getRobotInfo().setManager(isManager);
                            Log.i("visManager","isManager == "+isManager);
                            // Member info is requested only after robot info succeeded and only
                            // for a non-empty id. If the robot request fails, its error consumer
                            // does nothing and the details stay unfilled.
                            if (!TextUtils.isEmpty(userID)) {
                                mMemberInfoPresent.getMemberInfo(userID);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });

    }

    @Override
    protected void bindEvent() {
        // The tv_relation listener set here is removed again by showMemberInfo when the shown
        // member is not the current user.
        tv_relation.setOnClickListener(this);
        tv_exit_family.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_relation:
                Intent nickIntent = new Intent();
                nickIntent.setClass(this, EditNameActivity.class);
                // getUserRobot is null until member info has loaded; this case and the exit case
                // both read it.
                nickIntent.putExtra("baby_ship", mMemberInfoPresent.getUserRobot().call_name);
                nickIntent.putExtra("common_key", "baby_relation");
                // The edited name comes back through onActivityResult under REQUEST_CODE_INFO.
                startActivityForResult(nickIntent, EditNameActivity.REQUEST_CODE_INFO);
                break;
            case R.id.tv_exit_family:
                // The current user as manager with other members transfers the manager role and
                // leaves; a manager alone leaves as admin; a non-manager leaves as type 1. For
                // another member, only a manager can remove (type 2); otherwise nothing happens.
                if (mMemberInfoPresent.getUserRobot().isSelf()) {
                    if (isManager) {
                        // The list includes the current user, so a size above 1 means someone else
                        // can take over; a list of 1 is the user alone.
                        if (mMemberBeanList.size() > 1) {
                            mMemberInfoPresent.exitFamilyAndManagerToOther(userID, mMemberBeanList);
                        } else {
                            // The presenter closes this progress dialog through finishDialog,
                            // goRobotListView or infoViewFinish, including when the confirmation
                            // is cancelled. The transfer branch above shows no progress dialog.
                            showProgressDialog(getResources().getString(R.string.please_wait), false);
                            mMemberInfoPresent.exitFamilyGroup(userID, 1, true);
                        }
                    } else {
                        showProgressDialog(getResources().getString(R.string.please_wait), false);
                        mMemberInfoPresent.exitFamilyGroup(userID, 1, false);
                    }
                } else {
                    if (isManager) {
                        showProgressDialog(getResources().getString(R.string.please_wait), false);
                        mMemberInfoPresent.exitFamilyGroup(userID, 2, true);
                    }
                }
                break;
        }
    }

    @Override
    public void showMemberInfo(FamilyMemberEntity.MemberInfoBean memberInfoBean) {

        GlideUtil.loadCircle(this, memberInfoBean.avatar_url, iv_user_header);
        tv_named.setText(memberInfoBean.call_name);
        // An empty phone number leaves whatever text tv_phone already holds.
        if (!TextUtils.isEmpty(memberInfoBean.phone_number)) {
            tv_phone.setText(memberInfoBean.phone_number);
        }
        if (memberInfoBean.isSelf()) {
            Drawable nav_up = getDrawable(R.mipmap.icon_more);
            // setCompoundDrawables draws a drawable within its bounds, so the bounds have to be
            // set before it is attached.
            nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getMinimumHeight());
            tv_named.setCompoundDrawables(null, null, nav_up, null);
            // For the current user, the name shows an arrow, the relation becomes editable, and
            // the exit button appears with its leave text.
            tv_relation.setOnClickListener(this);
            tv_exit_family.setVisibility(View.VISIBLE);
            tv_info.setVisibility(View.VISIBLE);
            tv_exit_family.setText("退出家庭圈");
        } else {
            tv_named.setCompoundDrawables(null, null, null, null);
            tv_relation.setOnClickListener(null);
            // For another member, only a manager sees the remove option; anyone else sees no exit
            // button or info text.
            if (isManager) {
                tv_exit_family.setVisibility(View.VISIBLE);
                tv_info.setVisibility(View.VISIBLE);
                tv_exit_family.setText("移除家庭圈");
            } else {
                tv_exit_family.setVisibility(View.GONE);
                tv_info.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void goRobotListView() {
        dismissProgressDialog();
        // Finishes every other activity and then this one, so the robot list is the only screen
        // left after the user leaves.
        ActivityTack.INSTANCE.finishAllBut(this);
        startActivity(new Intent(this, RobotListActivity.class));
        finish();
    }

    @Override
    public void infoViewFinish() {
        dismissProgressDialog();
        finish();
    }

    @Override
    public void finishDialog() {
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-empty returned name replaces tv_named; an empty one leaves the old text.
        if (resultCode == Activity.RESULT_OK && requestCode == EditNameActivity.REQUEST_CODE_INFO) {
            String common_key = data.getStringExtra("common_key");
            if (!TextUtils.isEmpty(common_key)) {
                tv_named.setText(common_key);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_member_info;
    }
}
