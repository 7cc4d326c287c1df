/*
 * Handles JPush broadcasts by intent action. Registration, rich-push callbacks and connection
 * changes are only logged. Custom messages and arriving notifications go to processCustomMessage,
 * and opened notifications go to processClickMessage. On a click, the EXTRA JSON becomes a
 * PostersItem, and to_link picks a target activity from its msg_type, link_type and link_to,
 * falling back to toMainActivity. Both launch paths check ActivityTack's list to decide whether
 * MainActivity must be started beneath the target.
 */
package com.dralevo.robot.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.dralevo.robot.ActivityTack;
import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.entity.ConfigEntity;
import com.dralevo.robot.entity.PostersEntity;
import com.dralevo.robot.net.JsonParse;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.ui.content.albumList.AlbumListActivity;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.ui.mine.WebActivity;
import com.dralevo.robot.util.SPEngine;

import io.vov.vitamio.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive------------------------------------------------");
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        // Actions are compared literal-first, so a null action falls through to the final branch
        // and is only logged.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            processCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            // Arriving notifications share the custom-message handler, so both paths read the same
            // EXTRA JSON.
            processCustomMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            processClickMessage(context, intent);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Typed keys are read with their own getters because Bundle.getString returns null for a
        // value stored as an int or boolean, which would log null instead of the number or flag.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing EXTRA is noted and skipped rather than handed to the JSON
                // parser.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level JSON key becomes its own line; for EXTRA {"a":"1","b":"x"}
                    // the output gains "key:cn.jpush.android.EXTRA, value: [a - 1]" and a matching
                    // "[b - x]" line.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A malformed EXTRA is logged, and the loop moves on to the remaining keys.
                    Logger.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Does nothing for a null bundle; otherwise it logs EXTRA and MESSAGE and, when EXTRA is
     * present, parses it as a JSON object.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        if (bundle != null) {
            try {
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                String message = bundle.getString("cn.jpush.android.MESSAGE");
                Log.d(TAG, "extra:" + extra);
                Log.d(TAG, "msg:" + message);

                if (extra != null) {
                    JSONObject object = new JSONObject(extra);
                    String msg_type = object.optString("msg_type");
                    if (!TextUtils.isEmpty(msg_type)) {
                        switch (msg_type) {
                            case "0":
                                break;
                            case "1":
                                break;
                            case "2":
                                break;
                            case "3":
                                break;
                            case "4":
                                break;
                            case "5":
                                break;
                        }
                    }
                }

            } catch (Exception e) {
                // Any parse failure, such as EXTRA not being a JSON object, is printed and
                // swallowed so the receiver returns normally.
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts nothing when the intent has no extras or no EXTRA string. Otherwise the JSON is
     * mapped to a PostersItem and routed by to_link, and any exception is printed and dropped.
     */
    private void processClickMessage(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String extra = extras.getString("cn.jpush.android.EXTRA");
                if (extra != null) {
                    to_link(context, JsonParse.getObject(extra, PostersEntity.PostersItem.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to toMainActivity when msg_type is empty or not exactly "0", or when link_type or
     * link_to is empty; only after those checks is link_type matched.
     */
    private void to_link(Context context, PostersEntity.PostersItem push) {
        try {
            String link_type = push.link_type;
            String link_to = push.link_to;
            if (TextUtils.isEmpty(push.msg_type)) {
                toMainActivity(context);
                return;
            }
            if (!"0".equals(push.msg_type)) {
                toMainActivity(context);
                return;
            }

            if (TextUtils.isEmpty(link_type) || TextUtils.isEmpty(link_to)) {
                toMainActivity(context);
                return;
            }
            Intent intent = null;
            // link_type "0" opens AlbumListActivity with link_to as theme_id and the title as
            // common_key.
            if ("0".equals(link_type)) {
                intent = new Intent(context, AlbumListActivity.class);
                intent.putExtra("theme_id", link_to);
                intent.putExtra("common_key", push.title);
            } else if ("1".equals(link_type)) {
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("common_key", link_to);

                if (!StringUtils.isEmpty(push.title)) {
                    intent.putExtra("common_list", push.title);
                }
            } else if ("2".equals(link_type)) {
                // Starts empty, so without a DOMAIN_NAME entry the address becomes just "?web_id="
                // plus link_to.
                String domain_name = "";
                ConfigEntity entity = SPEngine.getSPEngine().getConfigInfo().getSystemConfig();
                if (entity != null && entity.config_list != null) {
                    // Scans every config entry without breaking, so if DOMAIN_NAME appears twice
                    // the last value wins.
                    for (ConfigEntity.ConfigBean configBean : entity.config_list) {
                        if (configBean.config_key.equals("DOMAIN_NAME")) {
                            domain_name = configBean.config_value;
                        }
                    }
                }
                intent = new Intent(context, WebActivity.class);
                if (!StringUtils.isEmpty(push.title)) {
                    intent.putExtra("common_list", push.title);
                }
                // With domain D and link_to 42, this builds "D?web_id=42".
                intent.putExtra("common_key", domain_name + "?web_id=" + link_to);

            } else if ("3".equals(link_type)) {
                // link_type "3" opens AlbumDetailActivity with link_to as series_id; any other
                // value leaves intent null, which leads to the main-screen fallback.
                intent = new Intent(context, AlbumDetailActivity.class);
                intent.putExtra("series_id", link_to);
            }

            if (intent != null) {
                List<BaseActivity> list = ActivityTack.INSTANCE.getActivityList();
                // With no tracked activity, MainActivity starts first with the target above it.
                if (list.size() == 0) {
                    Intent parentIntent = new Intent(context, MainActivity.class);
                    // NEW_TASK is needed because the receiver's context is not an activity. Only
                    // the first intent passed to startActivities carries these flags, and the
                    // target is placed above MainActivity in that task.
                    parentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivities(new Intent[]{parentIntent, intent});
                } else {
                    // With screens already open, CLEAR_TOP removes whatever sits above an existing
                    // instance of the target in its task before that instance is shown.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            } else {
                toMainActivity(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toMainActivity(Context context) {
        // Returns without starting anything when getLoginState is false, so a fallback click while
        // logged out opens no screen.
        boolean isLogin = SPEngine.getSPEngine().getLoginState();
        if (!isLogin) {
            return;
        }
        List<BaseActivity> list = ActivityTack.INSTANCE.getActivityList();
        if (list.size() == 0) {
            Intent parentIntent = new Intent(context, MainActivity.class);
            parentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(parentIntent);
        } else {
            Intent parentIntent = new Intent(context, MainActivity.class);
            // Otherwise the first tracked activity starts MainActivity, so no NEW_TASK flag is
            // needed; this intent carries no flags at all.
            list.get(0).startActivity(parentIntent);
        }
    }
}
