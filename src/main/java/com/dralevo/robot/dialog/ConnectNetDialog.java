/*
 * Shows the dialog_connect_net layout in a translucent style; tapping tv_open only closes the
 * dialog and reports nothing to the caller.
 */
package com.dralevo.robot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.dralevo.robot.R;

public class ConnectNetDialog extends Dialog {
	public ConnectNetDialog(@NonNull Context context) {
		super(context, R.style.translucentDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_connect_net);
		TextView tvOpen = findViewById(R.id.tv_open);
		tvOpen.setOnClickListener(v -> {
			dismiss();
		});
	}
}
