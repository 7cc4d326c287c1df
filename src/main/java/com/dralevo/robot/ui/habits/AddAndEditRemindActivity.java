/*
 * Edits one reminder's time, repeat rule and content on screen, but saves nothing itself. Tapping
 * the time row opens a time picker whose hour and minute are formatted into the time label. The
 * repeat row offers the repeat_value strings in a bottom sheet, and the content row opens
 * EditContentActivity. Replies come back through onActivityResult, keyed by request code 20 for a
 * custom repeat set and 21 for content, and they only update the labels and mRepeatList.
 */
package com.dralevo.robot.ui.habits;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.widget.TitleBar;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

public class AddAndEditRemindActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView tv_reminder_time, tv_repeat, tv_content, tv_del;

    /**
     * Repeat options copied from the repeat_value array in initData; the last entry stands for a
     * custom repeat and opens its own screen.
     */
    private List<String> mStringList;
    /**
     * Custom repeat values returned by SelectRepeatActivity; null until the first reply, and sent
     * back to that screen on the next visit so it can show the earlier choice.
     */
    private ArrayList<String> mRepeatList;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_remind;
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected void initView() {

        titleBar = $(R.id.title_bar);
        tv_reminder_time = $(R.id.tv_reminder_time);
        tv_repeat = $(R.id.tv_repeat);
        tv_content = $(R.id.tv_content);
        tv_del = $(R.id.tv_del);

        findViewById(R.id.rl_reminder_time).setOnClickListener(this);
        findViewById(R.id.rl_repeat).setOnClickListener(this);
        findViewById(R.id.rl_content).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        titleBar.setTitleText(getString(R.string.edit_reminder));
        mStringList = new ArrayList<>();
        String[] repeatValue = getResources().getStringArray(R.array.repeat_value);
        mStringList.addAll(Arrays.asList(repeatValue));
    }

    @Override
    protected void bindEvent() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //时间Rl
            case R.id.rl_reminder_time:
                DialogFactory.showTimeChooseDialog(AddAndEditRemindActivity.this, (hour, minute) -> {
                    tv_reminder_time.setText(String.format(getString(R.string.hour_text), hour, minute));
                });
                break;
            case R.id.rl_repeat:
                // The callback is a Kotlin function type, so it must return Unit.INSTANCE. With
                // four options, index 3 opens SelectRepeatActivity under request code 20, while
                // index 1 just copies that option's text into tv_repeat.
                DialogFactory.showBottomSelectDialog(this, mStringList, integer -> {
                    if (null != mStringList && mStringList.size() > 0) {
                        if (!StringUtils.isEmpty(mStringList.get(integer))) {
                            //自定义
                            if (integer == mStringList.size() - 1) {
                                Intent intent = new Intent(this, SelectRepeatActivity.class);
                                intent.putStringArrayListExtra("repeat_value", mRepeatList);
                                startActivityForResult(intent, 20);
                            } else {
                                tv_repeat.setText(mStringList.get(integer));
                            }
                        }
                    }
                    return Unit.INSTANCE;
                });
                break;
            //闹钟内容
            case R.id.rl_content:
                Intent intent = new Intent(this, EditContentActivity.class);
                // Passes the current label text so the editor opens prefilled.
                intent.putExtra("remind_content", tv_content.getText());
                startActivityForResult(intent, 21);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //自定义重复日期
        if (requestCode == 20 && null != data) {
            mRepeatList = data.getStringArrayListExtra("repeat_value");
            if (null != mRepeatList && mRepeatList.size() > 0) {
                // Runs only for a non-empty list, so an empty reply keeps the earlier repeat text
                // on screen.
                tv_repeat.setText(StringUtils.testStringBuilder(mRepeatList));
            }
        }
        //自定义闹钟内容
        if (requestCode == 21&& null != data) {
            String remind_content = data.getStringExtra("remind_content");
            // An empty reply keeps the previous text; otherwise the hint is cleared so it cannot
            // show alongside the new content.
            if(!StringUtils.isEmpty(remind_content)){
                tv_content.setHint(null);
                tv_content.setText(remind_content);
            }
        }
    }
}
