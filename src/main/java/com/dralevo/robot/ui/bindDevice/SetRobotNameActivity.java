/*
 * Lets the user name the bound robot. The currently cached name is shown as a cover over the empty
 * input, and Next is enabled once text is typed. On submit, the trimmed name, capped at five
 * characters and free of emoji, is sent through DeviceRepository.setRobotName. On success, the new
 * name is stored in the cached RobotInfo, an update_robots event is posted, and the main screen
 * opens on its first tab. On a server failure, its message is shown and the screen stays open.
 */
package com.dralevo.robot.ui.bindDevice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.EventEntity;
import com.dralevo.robot.net.repository.DeviceRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.AppUtil;
import com.dralevo.robot.util.KeyBoardUtil;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.SPEngine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class SetRobotNameActivity extends BaseActivity {

    private TextView  tv_title;
    private EditText  et_input;
    private ImageView iv_clear;
    private TextView  tv_cover;
    private TextView  tv_next;

    @Override
    protected void initView() {
        tv_title = $(R.id.tv_title);
        et_input = $(R.id.et_input);
        tv_next = $(R.id.tv_next);
        tv_next.setEnabled(false);
        tv_cover = $(R.id.tv_cover);
        iv_clear = $(R.id.iv_clear);

        tv_title.setText("为你的机器人取个名字吧");
        // Shows the cached robot name as placeholder text; beforeTextChanged hides it on the first
        // edit and it never returns.
        tv_cover.setText(SPEngine.getSPEngine().getRobotInfo().getRobotName());
        KeyBoardUtil.showSoftKeyPad(et_input);
        // Caps the name at five characters, typed or pasted.
        et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
    }

    @Override
    protected void initData() {
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tv_cover.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled whenever the field is non-empty, including text made only of
                // spaces.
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
            // The Disposable returned by subscribe is not kept, which is what the CheckResult
            // suppression covers.
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                if (AppUtil.containsEmoji(et_input.getText().toString().trim())) {
                    showToast("不能输入表情");
                    return;
                }
                // Hides the keyboard before the request so the toast and the next screen are not
                // covered.
                KeyBoardUtil.hideSoftKeypad(et_input);
                /*设置机器人名字*/
                DeviceRepository.setRobotName(et_input.getText().toString().trim())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<BaseEntity>() {
                            @Override
                            public void accept(BaseEntity baseEntity) throws Exception {
                                Log.i("BaseEntity","code == "+baseEntity.code);
                                if (baseEntity.isSuccess()) {
                                    showToast("设置成功");
                                    EventBus.getDefault().post(new EventEntity("update_robots", null));
                                    // The name is read from the field again when the response
                                    // arrives, so the cache gets whatever the field holds at that
                                    // moment.
                                    SPEngine.getSPEngine().getRobotInfo().setRobotName(et_input.getText().toString().trim());
                                    Intent intent = new Intent(SetRobotNameActivity.this, MainActivity.class);
                                    // common_key carries the first tab's title string, the same
                                    // value SetRelationActivity sends for non-managers.
                                    intent.putExtra("common_key", getString(R.string.main_tab_1));
                                    startActivity(intent);
                                    finish();
                                } else {
                                    showToast(baseEntity.msg);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Request errors are only logged; no toast is shown and the user
                                // stays on this screen.
                                L.d("修改机器人昵称 ---" + throwable.getMessage());
                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard opened in initView in case the screen closes without a successful
        // submit.
        KeyBoardUtil.hideSoftKeypad(et_input);
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }


    @Override
    protected int getLayoutResId() {
        // Shares the phone-input layout with SetRelationActivity; initView supplies this screen's
        // title and cover text.
        return R.layout.activity_input_phone;
    }


}
