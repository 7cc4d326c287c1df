package com.dralevo.robot.schedule;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.SPEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the schedule and reminder tests share: Home with a robot, its tiles, lists, results, dialogs. */
final class Screens {
    private Screens() {
    }

    /** Signs in with a robot bound and opens Home; the robot id is in SPEngine. */
    static Activity home(String phone) {
        SPEngine.INSTANCE.clearUserInfo();
        AppRule.signInWithRobot(phone);
        return AppRule.start(new Intent(AppRule.app(), MainActivity.class));
    }

    static String robotId() {
        return SPEngine.INSTANCE.getRobotInfo().getRobotId();
    }

    /** Taps the Home function tile with this name and returns the screen it opens. */
    static Activity tile(Activity main, String name) {
        RecyclerView grid = main.findViewById(R.id.function_recyclerView);
        View[] hit = new View[1];
        AppRule.waitUntil(() -> (hit[0] = row(grid, name)) != null, 5000);
        hit[0].performClick();
        return AppRule.follow(main, 5000);
    }

    /** The list row (direct child of the RecyclerView) that shows this text, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static View waitRow(RecyclerView list, String text) {
        View[] hit = new View[1];
        AppRule.waitUntil(() -> (hit[0] = row(list, text)) != null, 5000);
        return hit[0];
    }

    /** Every text shown under a view, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnTo(Activity parent, Activity child) {
        AppRule.waitUntil(child::isFinishing, 5000);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRule.idle();
    }

    /** Taps the button with this text in the dialog on top. */
    static void dialogButton(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), text);
        AppRule.idle();
    }

    /** Clicks the view under root that shows this text. */
    static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        v.performClick();
        AppRule.idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Today's day in the app's numbering (0 = Sunday .. 6 = Saturday), plus n days. */
    static String day(int n) {
        return String.valueOf((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 + n) % 7);
    }
}
