// Stand-in for Bugtags (bug-reporting service, not served): no upload; the tracked user steps are written to the log.
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.MotionEvent;

public class Bugtags {
    private static final String TAG = "Bugtags";
    private static BugtagsOptions options;

    /**
     * appKey and invocationEvent are only logged here. Bugtags itself would set up its report
     * trigger for the invocation event and connect to its service.
     */
    public static void start(String appKey, Application application, int invocationEvent, BugtagsOptions bugtagsOptions) {
        options = bugtagsOptions;
        Log.i(TAG, "started for " + appKey + ", invocation " + invocationEvent + ", " + bugtagsOptions);
    }

    public static void onResume(Activity activity) {
        step("resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        step("pause " + activity.getClass().getSimpleName());
    }

    /** ev may be null. */
    public static void onDispatchTouchEvent(Activity activity, MotionEvent ev) {
        if (ev != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            step("tap " + activity.getClass().getSimpleName() + " at " + (int) ev.getX() + "," + (int) ev.getY());
        }
    }

    private static void step(String step) {
        if (options != null && options.trackingUserSteps) {
            Log.d(TAG, step);
        }
    }
}
