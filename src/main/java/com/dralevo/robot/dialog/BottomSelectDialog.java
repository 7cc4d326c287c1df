/*
 * Shows a list of strings as a full-width sheet at the bottom of the screen and reports the user's
 * choice through DialogCallBack. onCreate builds the RecyclerView and adapter from the list given
 * to the constructor and can add a header and a footer row. It then wires the taps. A list row
 * reports its position and closes the dialog. The header reports -1 and the footer reports the
 * list size, and both leave the dialog open. tv_text only closes it.
 */
package com.dralevo.robot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import java.util.List;

public class BottomSelectDialog extends Dialog {

	private Context context;
	private List<String> list;
	private DialogCallBack callBack;
	private boolean showHead;
	private boolean showFoot;

	/**
	 * This form leaves showHead and showFoot false, so no header or footer row is added.
	 */
	public BottomSelectDialog(@NonNull Context context, List<String> list, DialogCallBack callBack) {
		super(context, R.style.ListDialog);
		this.list = list;
		this.context = context;
		this.callBack = callBack;
	}

	public BottomSelectDialog(@NonNull Context context, List<String> list, boolean showHead, boolean showFoot, DialogCallBack callBack) {
		super(context, R.style.ListDialog);
		this.list = list;
		this.context = context;
		this.callBack = callBack;
		this.showHead = showHead;
		this.showFoot = showFoot;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Anchors the window to the bottom edge, makes it full width and makes it only as tall as
		// its content.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(R.layout.dialog_bottom_select_view);
		RecyclerView listView = findViewById(R.id.listView);
		TextView tvText = findViewById(R.id.tv_text);
		listView.setHasFixedSize(true);
		listView.setLayoutManager(new LinearLayoutManager(context));
		ItemAdapter adapter = new ItemAdapter(list);
		listView.setAdapter(adapter);
		// The header and footer views are inflated even when they are not shown, so the click
		// listeners below always have a view to attach to. A view never added to the adapter never
		// fires its listener.
		View headView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_top, null);
		if (showHead) {
			adapter.addHeadView(headView);
		}
		View footView = LayoutInflater.from(context).inflate(R.layout.layout_footer, null);
		if (showFoot) {
			adapter.addFooterView(footView);
		}
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void itemClick(View view, int position) {
				// callBack is used without a null check, so a constructor must be given one; it is
				// called before the dialog closes.
				callBack.onClick(position);
				dismiss();
			}
		});

		tvText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		// Unlike a row tap, the header and footer report without dismissing, so the dialog stays
		// open after the callback.
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onClick(-1);
			}
		});

		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a list of 3 strings the footer reports 3, one past the last list index.
				callBack.onClick(list.size());
			}
		});
		// A tap outside the window closes the dialog without any callback.
		setCanceledOnTouchOutside(true);
	}

	private class ItemAdapter extends BaseRvAdapter<String, BaseViewHolder> {

		public ItemAdapter(@Nullable List<String> data) {
			super(R.layout.layout_item_bottom_dialog, data);
		}

		@Override
		public void convert(BaseViewHolder helper, String item) {
			TextView tvText = helper.getView(R.id.tv_text);
			View view = helper.getView(R.id.view_line);
			tvText.setText(item);
			// Hides the divider on the row at the last adapter position, so the final row has no
			// line below it.
			if (helper.getAdapterPosition() == getItemCount() - 1) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
	}
}
