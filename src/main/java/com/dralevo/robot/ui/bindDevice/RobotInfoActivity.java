/*
 * Shows one robot's details and lets the user rename or unbind it. The robot id arrives as the
 * "common_key" extra. initData loads the robot through DeviceRepository.getRobotsInfo, stores the
 * result in robotInfo and fills the image, name, code and supplier fields. A single onClick serves
 * two views. The name row opens EditNameActivity, and onActivityResult shows the returned name.
 * The unbind button first asks whether the user is manager. A manager with other family members
 * picks one of them, and the request goes to FamilyRepository.removeMember. Everyone else confirms
 * in exitFamily, which calls DeviceRepository.unBindRobot and returns to RobotListActivity.
 */
package com.dralevo.robot.ui.bindDevice;

import android.app.Activity;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.robot.ActivityTack;
import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.entity.RobotsInfoEntity;
import com.dralevo.robot.net.repository.DeviceRepository;
import com.dralevo.robot.net.repository.FamilyRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.family.memberInfo.EditNameActivity;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.util.JPushUtils;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.SPEngine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

/**
 * Registers itself as the click listener for both the name row and the unbind button, so onClick
 * tells them apart by view id.
 */
public class RobotInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_robot_name;
    private TextView tv_code;
    private TextView tv_company;
    private TextView tv_emall;
    private TextView tv_phone;
    private TextView tv_address;
    private TextView tv_unbind;
    /**
     * Null until getRobotsInfo succeeds in initData. The name row's listener is set only after
     * this is assigned, so the rename branch of onClick always sees a loaded value. The unbind
     * branch checks for null itself.
     */
    private RobotsInfoEntity.RobotsInfo robotInfo;
    /**
     * The id taken from the intent, not robotInfo.robot_id, is what every later server call and
     * EditNameActivity receive.
     */
    private String robotId;
    private ImageView iv_robot_img;
    private ConstraintLayout mParentName;
    private ImageView iv_go_modify_name;

    @Override
    protected void initView() {
        iv_robot_img = $(R.id.iv_robot_img);
        tv_robot_name = $(R.id.tv_robot_name);
        tv_code = $(R.id.tv_code);
        tv_company = $(R.id.tv_company);
        tv_emall = $(R.id.tv_emall);
        tv_phone = $(R.id.tv_phone);
        tv_address = $(R.id.tv_address);
        tv_unbind = $(R.id.tv_unbind);
        iv_go_modify_name = $(R.id.iv_go_modify_name);
        mParentName = $(R.id.mParentName);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // RobotListActivity's long-press dialog puts the list item's robot_id under this key.
        robotId = intent.getStringExtra("common_key");

        Log.i("robotId", "robotId = " + robotId);
        // Without an id no request is made. robotInfo stays null and the name row gets no click
        // listener.
        if (robotId != null) {
            // observeOn comes before map, so the map step and its showToast run on the main thread
            // while only the request runs on the io scheduler.
            DeviceRepository.getRobotsInfo(robotId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    map(new Function<BaseEntity<RobotsInfoEntity>, RobotsInfoEntity>() {
                @Override
                public RobotsInfoEntity apply(BaseEntity<RobotsInfoEntity> entity) throws Exception {
                    // On success the payload passes on to the subscriber. On failure the server
                    // message is shown as a toast.
                    if (entity.isSuccess()) {
                        return entity.res_data;
                    } else {
                        showToast(entity.msg);
                    }
                    return null;
                }
            }).subscribe(new Consumer<RobotsInfoEntity>() {
                @Override
                public void accept(RobotsInfoEntity robotsInfoEntity) throws Exception {
                    robotInfo = robotsInfoEntity.robot_info;
                    GlideUtil.loadImage(RobotInfoActivity.this, robotInfo.photo_url, iv_robot_img, R.mipmap.default_image_banner);
                    // Only a manager gets the edit arrow and a clickable name row. For others the
                    // listener is cleared, so onClick can never reach the rename branch for them.
                    if (robotInfo.isManager()) {
                        iv_go_modify_name.setVisibility(View.VISIBLE);
                        mParentName.setOnClickListener(RobotInfoActivity.this);
                    } else {
                        iv_go_modify_name.setVisibility(View.GONE);
                        mParentName.setOnClickListener(null);
                    }
                    tv_robot_name.setText(robotInfo.name);

                    String robot_id = robotInfo.robot_id;
                    // The device code is robot_id from position 15 on, as the robot list shows it.
                    String code = robot_id.substring(15);

                    // For a robot_id of 20 characters, the last 5 are shown here in upper case.
                    tv_code.setText(code.toUpperCase());
                    tv_company.setText(robotInfo.supplier_name);
                    tv_emall.setText(robotInfo.supplier_email);
                    tv_phone.setText(robotInfo.supplier_phone);
                    tv_address.setText(robotInfo.supplier_address);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
        }
    }

    @Override
    protected void bindEvent() {
        // Only the unbind button is wired here. The name row is wired in initData once the robot's
        // manager flag is known.
        tv_unbind.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_unbind_robot;
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mParentName:
                // The editor receives "robot_name" under "common_key", the current name under
                // "baby_ship" and the robot id under "robot_id". Its answer comes back through
                // onActivityResult.
                Intent intent = new Intent();
                intent.setClass(this, EditNameActivity.class);
                intent.putExtra("common_key", "robot_name");
                intent.putExtra("baby_ship", robotInfo.name);
                intent.putExtra("robot_id", robotId);

                startActivityForResult(intent, EditNameActivity.REQUEST_CODE_INFO);
                break;
            case R.id.tv_unbind:
                // The manager check reads the robotInfo loaded on this screen, which may be another
                // robot than the current one.
                boolean isManager = robotInfo != null && robotInfo.isManager();
                Log.i("isManager", "isManager == " + isManager);
                // Managers fetch the family list first, because whether another member exists
                // decides between the member dialog and the plain unbind.
                if (isManager) {
                    FamilyRepository.Companion.getFamilyMember(robotId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Function<BaseEntity<FamilyMemberEntity>, FamilyMemberEntity>() {
                        @Override
                        public FamilyMemberEntity apply(BaseEntity<FamilyMemberEntity> entity) throws Exception {
                            if (entity.isSuccess()) {
                                return entity.res_data;
                            } else {
                                showToast(entity.msg);
                                return null;
                            }
                        }
                    }).subscribe(new Consumer<FamilyMemberEntity>() {
                        @Override
                        public void accept(FamilyMemberEntity familyMemberEntity) throws Exception {

                            // families keeps every member whose self flag is false, that is,
                            // everyone except the current user. With 3 members, one of them self,
                            // the dialog lists 2.
                            final List<FamilyMemberEntity.MemberListBean> member_list = familyMemberEntity.member_list;
                            final List<FamilyMemberEntity.MemberListBean> families = new ArrayList<>();
                            if (familyMemberEntity.member_list.size() > 1) {    // 大于1人时
                                for (FamilyMemberEntity.MemberListBean memberListBean : member_list) {
                                    if (!memberListBean.self) {
                                        families.add(memberListBean);
                                    }
                                }
                                // choosePosition indexes families, not member_list, so it matches
                                // the filtered rows the dialog showed.
                                DialogFactory.showMemberDialog(RobotInfoActivity.this, getString(R.string.change_manager), families, choosePosition -> {
                                    // Sends the current user's id from SPEngine, the chosen
                                    // member's user_id and this robot id. The outcome is only
                                    // shown as a toast, and the screen stays open.
                                    FamilyRepository.Companion.removeMember(SPEngine.getSPEngine().getUserInfo().getUserId(), families.get(choosePosition).user_id, robotId)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(baseEntity -> {
                                                if (baseEntity.isSuccess()) {
                                                    showToast("解绑成功");
                                                } else {
                                                    showToast(baseEntity.msg);
                                                }
                                            }, throwable -> L.d("removeMember == " + throwable.getMessage()));
                                    // The dialog callback is a Kotlin function type, so the Java
                                    // lambda must return Unit.INSTANCE.
                                    return Unit.INSTANCE;
                                });
                            } else {        // 只有1人时
                                exitFamily();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            L.d(" " + throwable.getMessage());
                        }
                    });
                } else {
                    // Non-managers, and a robotInfo that never loaded, go straight to the confirm
                    // dialog.
                    exitFamily();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, and the unbind request is sent only when the dialog reports -1. Other
     * answers just close the dialog.
     */
    private void exitFamily() {
        DialogFactory.showChooseDialog(this, "", "确定解除绑定？", "取消", "确定", integer -> {
            if (integer == -1) {
                DeviceRepository.unBindRobot(robotId).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(entity -> {
                            if (entity.isSuccess()) {
                                // On success the cached current-robot data is cleared and push
                                // tags are stopped. Then finishAllBut is given this activity,
                                // which starts RobotListActivity and finishes itself. On failure
                                // the server message is shown and the screen stays.
                                SPEngine.getSPEngine().getRobotInfo().clear();
                                showToast("解绑成功");
                                JPushUtils.stopTagPush();
                                ActivityTack.INSTANCE.finishAllBut(RobotInfoActivity.this);
                                startActivity(new Intent(RobotInfoActivity.this, RobotListActivity.class));
                                finish();
                            } else {
                                showToast(entity.msg);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                L.d("unBindRobot  == " + throwable.getMessage());
                            }
                        });
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result with a non-empty "common_key" replaces the
        // shown name. robotInfo.name is not updated, so a later rename starts from the name loaded
        // in initData.
        if (resultCode == Activity.RESULT_OK) {
            String newName = data.getStringExtra("common_key");
            if (!TextUtils.isEmpty(newName)) {
                tv_robot_name.setText(newName);
            }
        }
    }
}
