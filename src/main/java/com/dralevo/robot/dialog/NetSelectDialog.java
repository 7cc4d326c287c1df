/*
 * Shows the network-selection layout as a bottom sheet: the window is anchored to the bottom and
 * stretched to full width with content height before the view is set. The constructor is
 * protected, so only this package or subclasses can create it.
 */
package com.dralevo.robot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.dralevo.robot.R;

public class NetSelectDialog extends Dialog {

    private Context context;
    private DialogCallBack callBack;

    protected NetSelectDialog(@NonNull Context context, DialogCallBack dialogCallBack) {
        super(context, R.style.ListDialog);
        this.context = context;
        callBack = dialogCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.dialog_select_net);
    }
}
