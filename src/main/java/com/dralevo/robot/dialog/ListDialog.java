/*
 * Shows a list of items of any type in a closable dialog, reports the tapped position through
 * DialogCallBack, and then closes. Rows use the Wi-Fi list layout. Only ScanResult items get text
 * from this adapter: their SSID, when it is non-empty.
 */
package com.dralevo.robot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import java.util.List;

public class ListDialog<T> extends Dialog {

	private List<T>           list;
	private Context           context;
	private DialogCallBack    callBack;
	private RecyclerView      mRecyclerView;
	private TextView          tv_title;

	public ListDialog(@NonNull Context context, List<T> list, DialogCallBack callBack) {
		super(context, R.style.translucentDialog);
		this.list = list;
		this.context = context;
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// tv_cancel is an ImageView here; tapping it closes the dialog without a callback.
		ImageView iv_close = findViewById(R.id.tv_cancel);
		tv_title = findViewById(R.id.tv_title);
		mRecyclerView = findViewById(R.id.mRecyclerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		ListDialogAdapter adapter = new ListDialogAdapter(list);
		mRecyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void itemClick(View view, int position) {
				// callBack is used without a null check, so the constructor must be given one.
				callBack.onClick(position);
				dismiss();
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private class ListDialogAdapter extends BaseRvAdapter<T, BaseViewHolder> {

		public ListDialogAdapter(@Nullable List<T> data) {
			super(R.layout.item_wifi_list, data);
		}

		@Override
		public void convert(BaseViewHolder helper, T item) {
			TextView tvText = helper.getView(R.id.tv_wifi_ssid);
			// Items that are not ScanResult, and ScanResult items with an empty SSID, get no text
			// set by this adapter.
			if (item instanceof ScanResult) {
				if (!TextUtils.isEmpty(((ScanResult)item).SSID)) {
					tvText.setText(((ScanResult)item).SSID);
				}
			}
		}
	}
}
