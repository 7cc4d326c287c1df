// Stand-in for the missing com.talrera.common utils: the library's logger.
package com.talrera.common.utils.log;

import android.util.Log;

public class LogUtils {

    private static final LogUtils J_LOG = new LogUtils("jLog");

    private final String tag;

    private LogUtils(String tag) {
        this.tag = tag;
    }

    public static LogUtils jLog() {
        return J_LOG;
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
