package com.dralevo.robot.util;

import android.util.Log;

/**
 * Debug log shorthand. A null message is logged as "null" instead of failing.
 */
public class L {
    private static final String TAG = "Robot";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }
}
