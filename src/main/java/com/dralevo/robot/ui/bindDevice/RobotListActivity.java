/*
 * Lists the user's devices and switches the current robot. Each onResume clears the list and
 * reloads it through DeviceRepository.getUserDeviceList. An empty result shows the bind panel,
 * whose buttons open scanning, invite-code entry, network setup or MainActivity. A single device
 * reached from the "wifi_pwd" page is switched to at once. Otherwise the list is shown with the
 * cached current robot marked. A tap calls getRobotInfo, which copies the robot's data into
 * SPEngine's cached RobotInfo, posts "update_robots", resets ChatManager and opens MainActivity. A
 * long press offers RobotInfoActivity.
 */
package com.dralevo.robot.ui.bindDevice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.entity.DeviceListEntity;
import com.dralevo.robot.entity.EventEntity;
import com.dralevo.robot.entity.RobotsInfoEntity;
import com.dralevo.robot.manager.ChatManager;
import com.dralevo.robot.net.repository.DeviceRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.AppUtil;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.RobotInfo;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.util.ToastUtil;
import com.dralevo.robot.widget.TitleBar;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class RobotListActivity extends BaseActivity {

    private RecyclerView mDeviceListRv;
    private ConstraintLayout rl_bind_robot;
    private TextView tv_go_scan;
    private TextView tv_go_main;
    private TextView tv_add_robot;
    /**
     * The same list instance is handed to the adapter, so clearing or filling it and then calling
     * notifyDataSetChanged is how the rows change. Adapter positions index straight into it.
     */
    private List<DeviceListEntity.ListBean> mListBean;
    private DeviceListAdapter mDeviceListAdapter;
    private TitleBar mTitleBar;
    private TextView tv_invite_code;

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_robot_list;
    }

    @Override
    protected void initView() {
        mDeviceListRv = $(R.id.mDeviceListRv);
        rl_bind_robot = $(R.id.rl_bind_robot);
        tv_go_scan = $(R.id.tv_go_scan);
        tv_go_main = $(R.id.tv_go_main);
        tv_add_robot = $(R.id.tv_add_robot);
        tv_invite_code = $(R.id.tv_invite_code);

        mTitleBar = $(R.id.title_bar);
        mTitleBar.setTitleText("你的设备");
        LinearLayoutManager layoutManager = new LinearLayoutManager(RobotListActivity.this);
        mDeviceListRv.setLayoutManager(layoutManager);
        mListBean = new ArrayList<>();
        mDeviceListAdapter = new DeviceListAdapter(RobotListActivity.this, mListBean);
        mDeviceListRv.setAdapter(mDeviceListAdapter);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onResume() {
        super.onResume();
        // The back arrow is shown only when a current robot id is cached.
        if (TextUtils.isEmpty(SPEngine.getSPEngine().getRobotInfo().getRobotId())) {
            mTitleBar.setLeftVisible(false);
        } else {
            mTitleBar.setLeftVisible(true);
        }

        // Clearing first keeps repeated resumes from appending the same devices twice.
        mListBean.clear();
        showProgressDialog("", false);
        DeviceRepository.getUserDeviceList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(entity -> {
                    if (entity.isSuccess()) {
                        return entity.res_data;
                    } else {
                        showToast(entity.msg);
                    }
                    return null;
                }).subscribe(entity -> {
            // The progress dialog is dismissed on both the success and the error path.
            dismissProgressDialog();
            List<DeviceListEntity.ListBean> robotListBeans = entity.robot_list;
            // A null or empty list shows the bind panel and records in the cache that no device is
            // bound.
            if (robotListBeans == null || robotListBeans.size() == 0) {
                mDeviceListRv.setVisibility(View.GONE);
                rl_bind_robot.setVisibility(View.VISIBLE);
                SPEngine.getSPEngine().getRobotInfo().setHasBindDevice(false);
            } else {
                mListBean.addAll(robotListBeans);

                String fromPage = getIntent().getStringExtra("common_list");
                //  只有一台设备并且来自wifi密码输入页面时，直接切换到该设备
                if (mListBean.size() == 1 && "wifi_pwd".equals(fromPage)) {
                    // Skips showing the list and switches to the only device, which ends by
                    // opening MainActivity and finishing this screen.
                    getRobotInfo(0);
                } else {
                    mDeviceListRv.setVisibility(View.VISIBLE);
                    rl_bind_robot.setVisibility(View.GONE);
                    // The add icon swaps the list for the bind panel without reloading, marks the
                    // cached robot as not connected to the network, and hides itself.
                    mTitleBar.setRightImageAndClick(R.mipmap.icon_add_robot, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SPEngine.INSTANCE.getRobotInfo().setRobotConnectNet(false);
                            mDeviceListRv.setVisibility(View.GONE);
                            rl_bind_robot.setVisibility(View.VISIBLE);
                            mTitleBar.setRightImageVisible(false);
                        }
                    });

                    // Marks the item whose robot_id equals the cached current robot id, for the
                    // adapter to show.
                    for (DeviceListEntity.ListBean listBean : mListBean) {
                        listBean.isCurrentRobot = listBean.robot_id.equals(SPEngine.getSPEngine().getRobotInfo().getRobotId());
                    }

                    mDeviceListAdapter.notifyDataSetChanged();

                    itemClick();
                }
            }
        }, e -> {
            dismissProgressDialog();
            L.d("error == " + e.getMessage());
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
        tv_go_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android 6.0 runtime permissions don't apply, so the camera is probed with
                // AppUtil.cameraIsCanUse instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {   //Android版本小于6.0
                    if (!AppUtil.cameraIsCanUse()) {
                        showToast("请前往设置,开启相机权限");
                    } else {
                        Intent intent = new Intent(RobotListActivity.this, ScanDeviceActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // From 6.0 on, the scanner opens only after the camera permission is granted.
                    // A denial does nothing.
                    AndPermission.with(RobotListActivity.this)
                            .permission(Manifest.permission.CAMERA)
                            .onGranted(permissions -> {
                                Intent intent = new Intent(RobotListActivity.this, ScanDeviceActivity.class);
                                startActivity(intent);
                            })
                            .onDenied(permissions -> {

                            })
                            .start();
                }
            }
        });
        tv_go_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RobotListActivity.this, MainActivity.class));
                finish();
            }
        });

        tv_add_robot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays underneath, so returning from network setup runs onResume and
                // reloads the list.
                startActivity(new Intent(RobotListActivity.this, SelectNetActivity.class));
            }
        });

        tv_invite_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RobotListActivity.this, InputInviteActivity.class));
            }
        });
    }

    /**
     * Switches the current robot to the list item at position. It fetches the robot's details and,
     * on success, records them as the current robot before leaving for MainActivity.
     */
    @SuppressLint("CheckResult")
    private void getRobotInfo(int position) {
        DeviceRepository.getRobotsInfo(mListBean.get(position).robot_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                map(entity -> {
                    if (entity.isSuccess()) {
                        return entity.res_data;
                    } else {
                        showToast(entity.msg);
                    }
                    return null;
                }).subscribe(new Consumer<RobotsInfoEntity>() {
            @Override
            public void accept(RobotsInfoEntity robotInfoEntity) throws Exception {
                ToastUtil.showToast("切换设备成功");

                // Only this item's flag is set, and the others are not cleared. The activity
                // finishes a few lines later anyway.
                mListBean.get(position).isCurrentRobot = true;
                SPEngine.getSPEngine().getRobotInfo().setHasBindDevice(true);
                mDeviceListAdapter.notifyDataSetChanged();

                RobotsInfoEntity.RobotsInfo robotInfo = robotInfoEntity.robot_info;
                // This cached object is the one onResume reads the current robot id from, and the
                // one RobotInfoActivity clears after an unbind.
                RobotInfo robotInfoCache = SPEngine.getSPEngine().getRobotInfo();
                robotInfoCache.setRobotName(robotInfo.name);
                robotInfoCache.setManager(robotInfo.isManager());
                robotInfoCache.setLightStatus(robotInfo.isLightStatus());
                robotInfoCache.setPlayingStatus(robotInfo.isPlayingStatus());
                robotInfoCache.setRobotId(robotInfo.robot_id);
                robotInfoCache.setRobotTypeId(robotInfo.robot_type_id);
                robotInfoCache.setAvatarUrl(robotInfo.avatar_url);
                robotInfoCache.setPhotoUrl(robotInfo.photo_url);
                robotInfoCache.setCurrentBattery(robotInfo.current_battery);
                robotInfoCache.setOnlineStatus(robotInfo.online_status);
                robotInfoCache.setDeviceOnline(robotInfo.isOnline());

                // Tells EventBus subscribers that the current robot changed. ChatManager is reset
                // next, so no chat state from the previous robot carries over.
                EventBus.getDefault().post(new EventEntity("update_robots", null));
                ChatManager.INSTANCE.reset();

                Intent intent = new Intent(RobotListActivity.this, MainActivity.class);
                // MainActivity receives the main_tab_1 string under "common_key".
                intent.putExtra("common_key", getString(R.string.main_tab_1));
                startActivity(intent);

                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });

    }

    private void itemClick() {
        // A tap switches to that robot.
        mDeviceListAdapter.setOnItemClickListener((itemView, position) -> {
            getRobotInfo(position);
        });

        mDeviceListAdapter.setOnItemLongClickListener((itemView, position) -> {
            // A long press asks first, and RobotInfoActivity opens only when the dialog reports
            // -1. The robot_id travels under "common_key", which RobotInfoActivity reads in
            // initData.
            DialogFactory.showChooseDialog(this, "提示", "查看设备信息?", "取消", "查看信息", integer -> {
                if (integer == -1) {
                    Intent intent = new Intent(this, RobotInfoActivity.class);
                    intent.putExtra("common_key", mListBean.get(position).robot_id);
                    startActivity(intent);
                }
                return Unit.INSTANCE;
            });
        });
    }

}
