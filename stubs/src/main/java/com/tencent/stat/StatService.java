// Stand-in for Tencent MTA's StatService (statistics service, not served): no upload; events are written to the log.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
    private static final String TAG = "StatService";
    private static boolean started;

    public static boolean startStatService(Context context, String appKey, String requiredSdkVersion) throws MtaSDkException {
        if (appKey == null || appKey.length() == 0) {
            throw new MtaSDkException("no app key");
        }
        started = true;
        Log.i(TAG, "started for " + appKey + ", sdk " + requiredSdkVersion);
        return true;
    }

    /** properties may be null: the event is logged with no values. */
    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.i(TAG, (started ? "" : "(not started) ") + eventId + " " + (properties == null ? "{}" : properties.toString()));
    }
}
