// Stand-in for the missing com.talrera.common utils: the screen width in pixels.
package com.talrera.common.utils.android;

import android.content.Context;

public class ALDisplayMetricsManager {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
