/*
 * Shows a confirm/cancel dialog whose title, message and two buttons appear only when their
 * strings are non-empty. A tap on OK reports -1 and a tap on cancel reports -2 through the
 * optional DialogCallBack, and each then closes the dialog. Touching linear_outside closes it when
 * canceledOnTouchOutside allows. The text setters take effect only after onCreate has looked up
 * tvContent.
 */
package com.dralevo.robot.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.R;

/**
 * <p>确认/取消弹窗 共用</p>
 */
class ChooseDialog extends Dialog {

	/**
	 * 点击弹窗外面区域是否可以关闭弹窗
	 */
	private boolean canceledOnTouchOutside = true;

	private DialogCallBack dialogCallBack;
	private String       msg;
	private String       title;
	private String       noText;
	private String       okText;
	private Context      mActivity;
	private TextView     tvContent;

	ChooseDialog(Context context, String msg, String title, String noText, String okText, DialogCallBack dialogCallBack) {
		super(context, R.style.translucentDialog);
		this.msg = msg;
		this.noText = noText;
		this.okText = okText;
		this.title = title;
		this.mActivity = context;
		this.dialogCallBack = dialogCallBack;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose);
		tvContent = findViewById(R.id.tv_dialog_title);
		TextView btnOK = findViewById(R.id.dialog_text_ok);
		TextView btnCancel = findViewById(R.id.tv_cancel);
		// tvContent (tv_dialog_title) shows msg, while tvTitle (tv_title) shows title.
		TextView tvTitle = findViewById(R.id.tv_title);
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
			// The message colour depends on the title: text_main when a title is shown,
			// text_primary when it is hidden.
			tvContent.setTextColor(mActivity.getResources().getColor(R.color.text_main));
		} else {
			tvTitle.setVisibility(View.GONE);
			tvContent.setTextColor(mActivity.getResources().getColor(R.color.text_primary));
		}

		// TextUtils.isEmpty treats null as empty, so a null or empty okText hides the OK button;
		// null labels for both buttons leave no button to press.
		if (!TextUtils.isEmpty(okText)) {
			btnOK.setText(okText);
		} else{
			btnOK.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(noText)) {
			btnCancel.setText(noText);
		} else{
			btnCancel.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(msg)) {
			tvContent.setText(msg);
		} else{
			tvContent.setVisibility(View.GONE);
		}

		// Returning false lets the touch go on to other handlers after the dismiss check.
		findViewById(R.id.linear_outside).setOnTouchListener((v, event) -> {
			if (canceledOnTouchOutside)
				dismiss();
			return false;
		});

		btnOK.setOnClickListener(v -> {
			// -1 and -2 are the fixed codes for OK and cancel; with no callback the dialog simply
			// closes.
			if (dialogCallBack != null)
				dialogCallBack.onClick(-1);
			dismiss();
		});
		btnCancel.setOnClickListener(v -> {
			if (dialogCallBack != null)
				dialogCallBack.onClick(-2);
			dismiss();
		});
	}

	/**
	 * Does not call super, so Dialog's own outside-touch setting stays unchanged; the flag only
	 * drives the linear_outside touch handler.
	 */
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
	}

	/**
	 * These setters do nothing before onCreate, because tvContent is still null then. A colour id of
	 * 0 is ignored.
	 */
	public void setContentTextColor(int colorResId) {
		if (tvContent == null || colorResId == 0)
			return;
		tvContent.setTextColor(mActivity.getResources().getColor(colorResId));
	}

	public void setContentTextSize(int sizeDimenResId) {
		if (tvContent == null)
			return;
		// getDimension returns pixels, so applying it with COMPLEX_UNIT_PX keeps the size from
		// being scaled a second time.
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(sizeDimenResId));
	}

	public void setContentTextGravity(int gravity) {
		if (tvContent == null)
			return;
		tvContent.setGravity(gravity);
	}
}
