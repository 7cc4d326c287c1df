/*
 * Single-field text editor that hands its trimmed text back to the caller. The title-bar confirm
 * button stays disabled until the field holds at least one character. Pressing it puts the text
 * under "remind_content" with result code 21 and finishes. bindEvent seeds the field from the same
 * extra and moves the cursor to the end.
 */
package com.dralevo.robot.ui.habits;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.view.EditTextWithDel;
import com.dralevo.robot.widget.TitleBar;

import org.jetbrains.annotations.Nullable;

public class EditContentActivity extends BaseActivity {
    /**
     * Last trimmed text seen while the field was non-empty; clearing the field does not reset it,
     * it only disables the confirm button.
     */
    private String content;
    private EditTextWithDel edit_content;
    private TitleBar title_bar;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_repeat;
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        title_bar = $(R.id.title_bar);
        edit_content = $(R.id.edit_content);
    }

    @Override
    protected void initData() {
        title_bar.setTitleText(getString(R.string.habits_contents));
        title_bar.setRightTextEnabled(false);
        title_bar.setRightImageAndClick(0, getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("remind_content", content);//将数据添加到intent
                // 21 is sent as the result code; AddAndEditRemindActivity matches its own request
                // code 21 and a non-null intent, not this value.
                setResult(21, intent);//将intent放入结果中返回

                finish();
            }
        });
        edit_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Trimmed, so "  tea " is sent as "tea"; a field of only spaces has length
                    // above zero, enables the button and sends "".
                    content = s.toString().trim();
                    title_bar.setRightTextEnabled(true);
                } else {
                    title_bar.setRightTextEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void bindEvent() {

        // setText fires onTextChanged, so a prefilled non-empty text enables the confirm button at
        // once.
        edit_content.setText(getIntent().getStringExtra("remind_content"));
        // Puts the cursor after the prefilled text so typing appends to it.
        edit_content.setSelection(edit_content.getText().length());
    }
}
