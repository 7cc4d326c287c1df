/*
 * One text-entry screen serves three edits chosen by the "common_key" extra: the baby's name, the
 * relation to the baby, and the robot's name. initData sets the title and hint for the mode, and
 * the confirm button added in bindEvent sends the trimmed text to the matching repository call. On
 * success the text goes back under "common_key" with RESULT_OK and the screen finishes, which is
 * how BabyInfoActivity receives a new name. The soft keyboard is shown when the views are set up
 * and hidden on pause and on destroy.
 */
package com.dralevo.robot.ui.family.memberInfo;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.net.repository.DeviceRepository;
import com.dralevo.robot.net.repository.FamilyRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.util.KeyBoardUtil;
import com.dralevo.robot.util.L;
import com.dralevo.robot.view.EditTextWithDel;
import com.dralevo.robot.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.Nullable;

public class EditNameActivity extends BaseActivity {

    private EditTextWithDel mEditText;
    private TitleBar title_bar;
    /**
     * Set in initData and read again by the confirm handler, so both select the same mode from one
     * extra.
     */
    private String intentType;
    private FamilyMemberEntity.BabyInfoBean babyInfo;
    public static final int REQUEST_CODE_INFO = 1000;
    public static final int REQUEST_CODE_EDIT = 1001;
    public static final int REQUEST_CODE_NAME = 1002;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_relationwithchild;
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        title_bar = $(R.id.title_bar);
        mEditText = $(R.id.mEditText);
        KeyBoardUtil.showSoftKeyPad(mEditText);
    }

    @Override
    protected void initData() {
        // Current value for the relation and robot name modes, used only as the hint.
        String baby_ship = getIntent().getStringExtra("baby_ship");
        babyInfo = (FamilyMemberEntity.BabyInfoBean) getIntent().getSerializableExtra("baby_info");
        intentType = getIntent().getStringExtra("common_key");
        // A key matching none of the cases leaves the default title and no hint, and the confirm
        // handler then does nothing for it.
        switch (intentType) {
            case "baby_name"://编辑宝宝昵称
                title_bar.setTitleText("宝宝昵称");
                if (babyInfo != null) mEditText.setHint(babyInfo.baby_name);
                break;
            case "baby_relation"://编辑宝宝关系
                title_bar.setTitleText("和宝宝的关系");
                if (!TextUtils.isEmpty(baby_ship)) {
                    mEditText.setHint(baby_ship);
                    // setMaxEms limits the field's width in ems, and only in relation mode when a
                    // current value was passed.
                    mEditText.setMaxEms(5);
                }
                break;
            case "robot_name"://编辑机器人名字
                title_bar.setTitleText("更改设备名称");
                if (!TextUtils.isEmpty(baby_ship)) mEditText.setHint(baby_ship);
                break;
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check is on the raw text, so whitespace alone enables the title bar even
                // though the confirm handler trims it to empty.
                if (TextUtils.isEmpty(s.toString())) {
                    title_bar.setEnabled(false);
                } else {
                    title_bar.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void bindEvent() {
        title_bar.setRightImageAndClick(0, "确定", v -> {
            String editName = mEditText.getText().toString().trim();
            switch (intentType) {
                case "baby_name":
                    // The edit call takes all three fields, so the existing birthday and gender
                    // are resent; without babyInfo both go as empty strings.
                    String birthday = "";
                    String gender = "";
                    if (babyInfo != null) {
                        birthday = babyInfo.birthday;
                        gender = babyInfo.gender;
                    }
                    FamilyRepository.Companion.editBabyInfo(editName, birthday, gender)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(baseEntity -> {
                                if (baseEntity.isSuccess()) {
                                    showToast("修改成功");
                                    Intent intent = new Intent();
                                    // The result is read from the field again and trimmed, giving
                                    // the caller the same text that was sent.
                                    intent.putExtra("common_key", mEditText.getText().toString().trim());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    showToast(baseEntity.msg);
                                }
                            }, throwable -> showNetErrorToast());
                    break;
                case "baby_relation":
                    // The relation is sent on its own; success returns the text and closes without
                    // a toast.
                    FamilyRepository.Companion.editBabyRelation(editName)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(baseEntity -> {
                                if (baseEntity.isSuccess()) {
                                    Intent intent = new Intent();
                                    intent.putExtra("common_key", mEditText.getText().toString().trim());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    showToast(baseEntity.msg);
                                }
                            }, throwable -> showNetErrorToast());
                    break;
                case "robot_name":
                    // This is the only branch that subscribes on the io scheduler. A failed request
                    // is only logged, and the screen stays open.
                    DeviceRepository.setRobotName(getIntent().getStringExtra("robot_id"), mEditText.getText().toString().trim())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<BaseEntity>() {
                                @Override
                                public void accept(BaseEntity baseEntity) throws Exception {
                                    Log.i("BaseEntity", "code == " + baseEntity.code);
                                    if (baseEntity.isSuccess()) {
                                        showToast("修改成功");
                                        Intent intent = new Intent();
                                        intent.putExtra("common_key", mEditText.getText().toString().trim());
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        showToast(baseEntity.msg);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    L.d("修改机器人昵称 ---" + throwable.getMessage());
                                }
                            });
                    break;
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the keypad on pause keeps it from staying up over the screen that the finish
        // returns to.
        KeyBoardUtil.hideSoftKeypad(mEditText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyBoardUtil.hideSoftKeypad(mEditText);
    }
}
