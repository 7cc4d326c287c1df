/*
 * Asks for the user's relationship to the child, capped at five characters and rejecting emoji,
 * then submits it one of two ways depending on the intent_type extra. With scan_bind, it binds the
 * device named by the device_key extra with that relationship and copies the returned robot
 * details into the cached RobotInfo from SPEngine. It then opens robot naming for a manager, or
 * the main screen otherwise. With other_bind, it only sets the relationship and routes on the
 * already cached manager flag. Both paths post an update_robots event so other screens can reload
 * robot data.
 */
package com.dralevo.robot.ui.bindDevice;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.EventEntity;
import com.dralevo.robot.entity.RobotsInfoEntity;
import com.dralevo.robot.net.repository.DeviceRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.AppUtil;
import com.dralevo.robot.util.JPushUtils;
import com.dralevo.robot.util.KeyBoardUtil;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.RobotInfo;
import com.dralevo.robot.util.SPEngine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class SetRelationActivity extends BaseActivity {

    private TextView  tv_title;
    private EditText  et_input;
    private ImageView iv_clear;
    private TextView  tv_cover;
    private TextView  tv_next;

    /**
     * Set from the launching intent in initView; any value other than scan_bind or other_bind
     * makes Next do nothing after the emoji check.
     */
    private String intentType;

    @Override
    protected void initView() {
        tv_title = $(R.id.tv_title);
        et_input = $(R.id.et_input);
        tv_next = $(R.id.tv_next);
        // Next starts disabled and is enabled only by the text watcher once the field holds text.
        tv_next.setEnabled(false);
        tv_cover = $(R.id.tv_cover);
        iv_clear = $(R.id.iv_clear);

        tv_title.setText("和宝宝的关系");
        tv_cover.setText("输入你和宝宝的关系");
        et_input.setHint("输入你和宝宝的关系");
        /* 备注的文字长度控制在5*/
        et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        // Opens the keyboard on the input immediately; it is hidden again on success and in
        // onDestroy.
        KeyBoardUtil.showSoftKeyPad(et_input);

        intentType = getIntent().getStringExtra("intent_type");
    }

    @Override
    protected void initData() {
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Fires on the first edit and hides the cover text for good; it does not reappear
                // when the field is cleared.
                tv_cover.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only raw emptiness is tested, so text made of spaces enables Next even though
                // the trimmed value sent is empty.
                if (!TextUtils.isEmpty(s.toString())) {
                    tv_next.setEnabled(true);
                } else {
                    tv_next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void bindEvent() {
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_input.setText("");
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emoji are rejected before either request is made, using the same trimmed text
                // that is sent.
                if (AppUtil.containsEmoji(et_input.getText().toString().trim())) {
                    showToast("不能输入表情");
                    return;
                }
                if ("scan_bind".equals(intentType)) {
                    bindDevice();
                } else if ("other_bind".equals(intentType)) {
                    setRelation();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyBoardUtil.hideSoftKeypad(et_input);
    }

    private void bindDevice() {
        // The device key is read from the launching intent at click time and sent together with
        // the trimmed relationship.
        String deviceKey = getIntent().getStringExtra("device_key");
        /*绑定设备*/
        DeviceRepository.bindDevice(et_input.getText().toString().trim(),deviceKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseEntity<RobotsInfoEntity>, RobotsInfoEntity>() {
                    @Override
                    public RobotsInfoEntity apply(BaseEntity<RobotsInfoEntity> entity) throws Exception {
                        if (entity.isSuccess()) {
                            return entity.res_data;
                        } else {
                            showToast(entity.msg);
                            finish();
                            return null;
                        }
                    }
                })
                .subscribe(new Consumer<RobotsInfoEntity>() {
                    @Override
                    public void accept(RobotsInfoEntity infoEntity) throws Exception {
                        KeyBoardUtil.hideSoftKeypad(et_input);
                        // robot_info from the response is the source for every cached field set
                        // below.
                        RobotsInfoEntity.RobotsInfo robotBean = infoEntity.robot_info;
                        // The RobotInfo from SPEngine holds the bound device's details that later
                        // screens read, such as the manager flag used by setRelation.
                        RobotInfo robotInfo = SPEngine.getSPEngine().getRobotInfo();
                        /* 绑定设备成功*/
                        //sp缓存已绑定设备
                        robotInfo.setHasBindDevice(true);
                        robotInfo.setRobotId(robotBean.robot_id);
                        robotInfo.setManager(robotBean.isManager());
                        robotInfo.setOnlineStatus(robotBean.online_status);
                        robotInfo.setDeviceOnline(robotBean.isOnline());
                        robotInfo.setRobotName(robotBean.name);
                        robotInfo.setPlayingStatus(robotBean.isPlayingStatus());
                        robotInfo.setPhotoUrl(robotBean.photo_url);
                        robotInfo.setAvatarUrl(robotBean.avatar_url);
                        robotInfo.setLightStatus(robotBean.isLightStatus());
                        robotInfo.setCurrentBattery(robotBean.current_battery);
                        robotInfo.setPlayingStatus(robotBean.isPlayingStatus());
                        showToast("绑定成功");
                        JPushUtils.setTagAndAliasPush();
                        // Tells listeners that the robot list changed, before navigation starts.
                        EventBus.getDefault().post(new EventEntity("update_robots", null));
                        Intent nextIntent;
                        // A manager continues to naming the robot; anyone else goes to the main
                        // screen, with common_key set to the first tab's title string.
                        if (robotBean.isManager()) {
                            nextIntent = new Intent();
                            nextIntent.setClass(SetRelationActivity.this, SetRobotNameActivity.class);
                        } else {
                            nextIntent = new Intent(SetRelationActivity.this, MainActivity.class);
                            nextIntent.putExtra("common_key", getString(R.string.main_tab_1));
                        }
                        startActivity(nextIntent);
                        // Removes this screen so back does not return to the relationship input
                        // after binding.
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or stream errors are only logged; the user sees no message and
                        // stays on this screen.
                        L.d("error = " + throwable.getMessage());
                    }
                });
    }

    private void setRelation() {
        // Non-cancelable progress dialog; both the success and the error consumer dismiss it.
        showProgressDialog(getResources().getString(R.string.please_wait), false);
        DeviceRepository.setRelation(et_input.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseEntity>() {
                    @Override
                    public void accept(BaseEntity baseEntity) throws Exception {
                        dismissProgressDialog();
                        // The update event is posted even when the server reports failure.
                        EventBus.getDefault().post(new EventEntity("update_robots", null));
                        if (baseEntity.isSuccess()) {
                            // The route uses the manager flag already cached in SPEngine, not
                            // anything from this response.
                            if (SPEngine.getSPEngine().getRobotInfo().isManager()) {
                                // 设置机器人名字
                                startActivity(new Intent(SetRelationActivity.this, SetRobotNameActivity.class));
                            } else {
                                // 首页
                                startActivity(new Intent(SetRelationActivity.this, MainActivity.class));
                                finish();
                            }
                        } else {
                            // Server failure shows its message and keeps the user here to retry.
                            showToast(baseEntity.msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissProgressDialog();
                        L.d("设置和机器人的关系");
                    }
                });
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        // Reuses the phone-input layout, which is why initView rewrites the title, cover and hint
        // texts.
        return R.layout.activity_input_phone;
    }


}
