package com.dralevo.robot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of every area read on the screens, and their calls to the backend as another phone. */
public final class Views {
    private Views() {
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says this (many come only with a reply, after what the test waits on). */
    public static void awaitToast(String text) {
        try {
            AppRule.waitUntil(() -> text.equals(toast()), 5000);
        } catch (AssertionError timedOut) {
            assertEquals("the toast", text, toast());
        }
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The screen the activity started last (or null), taken off the queue. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the activity to start one and returns its intent. */
    public static Intent waitNext(Activity activity) {
        return waitNext(activity, 5000);
    }

    public static Intent waitNext(Activity activity, long timeoutMs) {
        Intent[] next = new Intent[1];
        AppRule.waitUntil(() -> {
            Intent started = next(activity);
            // Home's update check asks the host for storage permission: a prompt no test answers
            if (started != null && !started.getComponent().getClassName().startsWith("com.yanzhenjie.permission.")) {
                next[0] = started;
            }
            return next[0] != null;
        }, timeoutMs);
        return next[0];
    }

    /** A row of a list, laid out. */
    public static View row(RecyclerView list, int position) {
        AppRule.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position, 5000);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** A finger dragged down the view from its top (pull to refresh), or across it from (x0,y0) to (x1,y1). */
    public static void drag(View view, float x0, float y0, float x1, float y1, boolean lift) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        if (lift) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        }
        AppRule.idle();
    }

    public static void pullDown(View view) {
        drag(view, view.getWidth() / 2f, 5, view.getWidth() / 2f, 5 + 1200, true);
    }

    /** A call to the backend from another phone (token null: signed out); the answer. */
    public static JsonObject call(String token, String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRule.backend().getPort() + "/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
                return JsonParser.parseString(sc.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Another phone signs in at the backend by SMS code; its token. */
    public static String token(String phone) {
        call(null, "GET", "robot-user/message/code?phone_number=" + phone, null);
        JsonObject r = call(null, "POST", "robot-user/users/phoneLogin",
                "{\"phone_number\":\"" + phone + "\",\"code\":\"" + AppRule.backend().lastCode(phone) + "\"}");
        assertEquals("0", r.get("code").getAsString());
        return r.getAsJsonObject("res_data").get("access_token").getAsString();
    }
}
