package com.dralevo.robot.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.view.wheel.WheelPicker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        return next(main);
    }

    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    /** Waits for the screen to open another one, then builds and shows that one (kept to bring it back later). */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) {
        Intent[] next = new Intent[1];
        AppRule.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next[0]).setup();
            screens.put(c.get(), c);
            AppRule.idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user comes back to a screen from the ones opened over it. */
    static void comeBack(Activity screen) {
        screens.get(screen).pause().stop().restart().start().resume();
        AppRule.idle();
    }

    /** Drags a wheel by whole rows (positive: to later items), lets go and lets it settle. */
    static void spin(WheelPicker wheel, int rows) {
        int row = (wheel.getHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / 5;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - rows * row, 0));
        for (int i = 0; i <= 10; i++) { // held still before letting go: no fling
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 10, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    x, y - rows * row, 0));
        }
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            wheel.computeScroll();
        }
        AppRule.idle();
    }

    /** The list row (direct child of the RecyclerView) that shows this text, or null. */
    static View row(RecyclerView list, String text) {
        // a frame passes first, so rows changed by the last tap are laid out again (as before the user's next tap)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), text);
        AppRule.idle();
    }

    static void click(Activity screen, String text) {
        click(screen.getWindow().getDecorView(), text);
    }

    /** Clicks the view under root that shows this text. */
    static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        if (!v.isEnabled()) {
            throw new AssertionError(text + " is disabled");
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
