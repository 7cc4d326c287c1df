package com.dralevo.robot.util;

import android.util.Log;

/**
 * Reports an exception that was caught and handled, so it is not lost: it goes to the error log
 * with its stack trace.
 */
public class BTEManager {
    private static final String TAG = "BTEManager";

    public static void sendException(Throwable e) {
        Log.e(TAG, "caught exception", e);
    }
}
