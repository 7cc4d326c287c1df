// Stand-in for the JPush client SDK's JPushInterface (push service, not served): no server; init registers this device
// under a local id and broadcasts it to the app as JPush would; tags and alias are logged, the stopped state is kept in memory.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    private static final String TAG = "JPushInterface";

    private static boolean stopped;

    /** Registers on first use and sends the registration id to the app's receivers. */
    public static void init(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context));
        context.sendBroadcast(intent);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void stopPush(Context context) {
        stopped = true;
        Log.i(TAG, "push stopped");
    }

    public static void resumePush(Context context) {
        stopped = false;
        Log.i(TAG, "push resumed");
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /** Logs the tags; sequence only labels the request. */
    public static void setTags(Context context, int sequence, Set<String> newTags) {
        Log.i(TAG, "#" + sequence + " tags " + (newTags == null ? "[]" : newTags));
    }

    public static void cleanTags(Context context, int sequence) {
        setTags(context, sequence, null);
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        Log.i(TAG, "#" + sequence + " alias " + newAlias);
    }

    public static void deleteAlias(Context context, int sequence) {
        setAlias(context, sequence, null);
    }
}
