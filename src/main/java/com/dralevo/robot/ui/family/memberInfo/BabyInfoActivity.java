/*
 * Shows a baby's name, gender and birthday from the serialized "baby_info" extra and, only for a
 * manager, lets each be edited. A name edit goes through EditNameActivity and comes back in
 * onActivityResult; gender and birthday are picked on this screen and sent at once with
 * editBabyInfo together with the other two values held in babyInfo. babyInfo is the local copy
 * that each edit updates, so a later edit sends the latest values of the fields it does not
 * change. Server replies are shown as toasts on the main thread.
 */
package com.dralevo.robot.ui.family.memberInfo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.net.repository.FamilyRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.util.SPEngine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

public class BabyInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_baby_name, tv_baby_gender, tv_baby_birthday;
    private TextView tv_name_info, tv_gender_info, tv_birthday_info;
    /**
     * Last picked birthday, used so the date picker reopens on it; it starts at the current time.
     */
    private Calendar lastDate = Calendar.getInstance();
    private FamilyMemberEntity.BabyInfoBean babyInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_baby_info;
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        tv_name_info = $(R.id.tv_name_info);
        tv_gender_info = $(R.id.tv_gender_info);
        tv_birthday_info = $(R.id.tv_birthday_info);
        tv_baby_name = $(R.id.tv_baby_name);
        tv_baby_gender = $(R.id.tv_baby_gender);
        tv_baby_birthday = $(R.id.tv_baby_birthday);
    }

    @Override
    protected void initData() {
        babyInfo = (FamilyMemberEntity.BabyInfoBean) getIntent().getSerializableExtra("baby_info");
        if (babyInfo != null) {
            if (!TextUtils.isEmpty(babyInfo.baby_name)) {
                tv_baby_name.setText(babyInfo.baby_name);
            }
            // Gender code "1" and "2" each map to a fixed label, and any other value gets a
            // fallback label; calling equals needs gender to be non-null.
            if (babyInfo.gender.equals("1")) {
                tv_baby_gender.setText("男");
            } else if (babyInfo.gender.equals("2")) {
                tv_baby_gender.setText("女");
            } else {
                tv_baby_gender.setText("未知");
            }
            // Concatenation turns a null birthday into the text null rather than leaving the view
            // empty.
            tv_baby_birthday.setText(babyInfo.birthday + "");
        }
        if (SPEngine.getSPEngine().getRobotInfo().isManager()) {//只有管理员可以修改
            Drawable drawable = getDrawable(R.mipmap.icon_more);
            // setCompoundDrawables draws nothing without bounds, so they are set from the
            // drawable's intrinsic width and minimum height.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            tv_baby_name.setCompoundDrawables(null, null, drawable, null);
            tv_baby_gender.setCompoundDrawables(null, null, drawable, null);
            tv_baby_birthday.setCompoundDrawables(null, null, drawable, null);
            tv_name_info.setOnClickListener(this);
            tv_gender_info.setOnClickListener(this);
            tv_birthday_info.setOnClickListener(this);
        } else {
            // Non-managers get no arrow icon and no click listeners, so the three rows cannot open
            // any editor.
            tv_baby_name.setCompoundDrawables(null, null, null, null);
            tv_baby_gender.setCompoundDrawables(null, null, null, null);
            tv_baby_birthday.setCompoundDrawables(null, null, null, null);
            tv_name_info.setOnClickListener(null);
            tv_gender_info.setOnClickListener(null);
            tv_birthday_info.setOnClickListener(null);
        }

    }

    @Override
    protected void bindEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name_info:
                // The "baby_name" key selects the name mode in EditNameActivity, and babyInfo lets
                // it resend the current birthday and gender with the new name.
                Intent intent = new Intent();
                intent.setClass(BabyInfoActivity.this, EditNameActivity.class);
                intent.putExtra("common_key", "baby_name");
                intent.putExtra("baby_info", babyInfo);
                startActivityForResult(intent, EditNameActivity.REQUEST_CODE_EDIT);

                break;
            case R.id.tv_gender_info:
                // Order matters: the choice at index 0 becomes gender code 1 and every other
                // choice becomes code 2.
                final List<String> type = new ArrayList<>();
                type.add("男孩");
                type.add("女孩");
                DialogFactory.showBottomSelectDialog(BabyInfoActivity.this, type, position -> {
                    tv_baby_gender.setText(type.get(position));
                    if (type.get(position).equals("男孩")) {
                        gender = 1;
                    } else {
                        gender = 2;
                    }
                    // An absent birthday is sent as an empty string.
                    String birthday = "";
                    if (babyInfo != null && !TextUtils.isEmpty(babyInfo.birthday)) {
                        birthday = babyInfo.birthday;
                    }
                    // The local copy takes the new gender before the request is made, so it keeps
                    // that value even if the request fails.
                    babyInfo.gender = String.valueOf(gender);
                    FamilyRepository.Companion.editBabyInfo(babyInfo.baby_name, birthday, String.valueOf(gender))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(baseEntity -> {
                                if (baseEntity.isSuccess()) {
                                    showToast("修改成功");
                                } else {
                                    showToast(baseEntity.msg);
                                }
                            }, throwable -> showNetErrorToast());
                    // The callback is a Kotlin function type, so the lambda has to return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                });
                break;
            case R.id.tv_birthday_info:
                // endDate is left at now, so with startDate at January 1, 1970 (Calendar months
                // start at 0) the picker allows dates from then up to today.
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                Calendar selectedDate = Calendar.getInstance();
                //判断时间范围
                startDate.set(1970, 0, 1);
                TimePickerView pvTime = new TimePickerBuilder(BabyInfoActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        lastDate.setTime(date);
                        // Formats as four-digit year, two-digit month and two-digit day joined by
                        // hyphens, which is both the shown text and the value sent.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String format = simpleDateFormat.format(date);
                        tv_baby_birthday.setText(format);
                        // The birthday goes to the server as the text shown, together with the
                        // name and gender held in babyInfo.
                        babyInfo.birthday = format;
                        FamilyRepository.Companion.editBabyInfo(babyInfo.baby_name, format, babyInfo.gender)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<BaseEntity<Object>>() {
                                    @Override
                                    public void accept(BaseEntity<Object> baseEntity) throws Exception {
                                        if (baseEntity.isSuccess()) {
                                            showToast("修改成功");
                                        } else {
                                            showToast(baseEntity.msg);
                                        }
                                    }
                                }, throwable -> showNetErrorToast());
                    }
                }).setSubCalSize(18).setSubmitColor(getResources().getColor(R.color.main_red))
                        .setCancelColor(getResources().getColor(R.color.main_red))
                        .setDate(lastDate)
                        .setRangDate(startDate, endDate)
                        .build();
                pvTime.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result updates the name; a cancelled editor leaves the screen and babyInfo
        // unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case EditNameActivity.REQUEST_CODE_EDIT: {
                    // EditNameActivity returns the trimmed new name under "common_key"; an empty
                    // value is ignored.
                    String commonKey = data.getStringExtra("common_key");
                    if (!TextUtils.isEmpty(commonKey)) {
                        tv_baby_name.setText(commonKey);
                        babyInfo.baby_name = commonKey;
                    }
                }
                break;
            }
        }
    }

    /**
     * Last gender code chosen in the picker, 0 until a choice is made.
     */
    int gender = 0;
}
