/*
 * Shows short toasts on the application context. The text overload keeps one Toast in a static
 * field and swaps its text, while the resource-id overload makes a new Toast each time.
 */
package com.dralevo.robot.util;

import android.widget.Toast;

import com.dralevo.robot.MyApplication;

/**
 * 显示Toast工具类
 */

public class ToastUtil {

    private static Toast sToast;

    public static void showToast(String msg) {
        if (sToast == null) {
            sToast = new Toast(MyApplication.getInstance());
            sToast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        }
        sToast.setText(msg);
        sToast.show();
    }

    public static void showToast(int msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
