package com.dralevo.robot.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.ui.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the content and playback tests share: Home with a bound robot, finding and tapping what the screen shows. */
final class Content {
    private Content() {
    }

    /** Signs in with a robot bound in the backend and returns Home (MainActivity). */
    static MainActivity home(String phone) {
        // animations run, as on a phone with its animation setting on (the now-playing cover turns while playing)
        org.robolectric.util.ReflectionHelpers.callStaticMethod(android.animation.ValueAnimator.class, "setDurationScale",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(float.class, 1f));
        AppRule.backend().robotFor(phone, "妈妈");
        Activity next = AppRule.signIn(phone);
        if (!(next instanceof MainActivity)) {
            next = AppRule.follow(next, 5000);
        }
        waitFor(() -> !com.dralevo.robot.util.SPEngine.INSTANCE.getRobotInfo().getRobotId().isEmpty());
        // what Home asked for on the way (permissions) is not what the tests follow
        while (shadowOf(AppRule.app()).getNextStartedActivity() != null) {
        }
        return (MainActivity) next;
    }

    /** Home's Discover tab. */
    static void discover(MainActivity main) {
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        settle();
    }

    /** Opens a screen and lays it out at once, as a device's first frame comes before any network reply. */
    static Activity open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                org.robolectric.Robolectric.buildActivity(cls, intent).create().start().postCreate(null).visible();
        Activity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        controller.resume().postResume().topActivityResumed(true);
        settle();
        return activity;
    }

    /** Runs the main looper with its clock moving (frames, animations, timers), waiting for replies from other threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The shown TextView with this text in the latest showing dialog, else in the activity's window, or null. */
    static TextView find(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView found = dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView(), text) : null;
        return found != null ? found : text(activity.getWindow().getDecorView(), text);
    }

    /** The shown TextView whose text is exactly this, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View root, StringBuilder out) {
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (root instanceof TextView && ((TextView) root).length() > 0) {
            out.append(" [").append(((TextView) root).getText()).append(']');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    static boolean shows(Activity activity, String text) {
        return find(activity, text) != null;
    }

    static TextView waitText(Activity activity, String text) {
        try {
            waitFor(() -> shows(activity, text));
        } catch (AssertionError e) {
            StringBuilder seen = new StringBuilder();
            texts(activity.getWindow().getDecorView(), seen);
            for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogs()) if (l.msg.contains("ERROR") || l.throwable != null) seen.append("\nLOG ").append(l.msg).append(l.throwable);
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ":" + seen);
        }
        return find(activity, text);
    }

    /** Taps what shows this text: the view itself when it takes clicks, else its list row. */
    static void tap(Activity activity, String text) {
        tap(waitText(activity, text));
    }

    static void tap(View view) {
        View v = view;
        while (!v.isClickable() && !(v.getParent() instanceof RecyclerView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
        frames(v.getRootView());
    }

    /** Draws the window for half a second of frames, as the screen does (scrolls and page changes finish). */
    static void frames(View root) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            settle();
            root.draw(new android.graphics.Canvas(bitmap));
        }
    }

    /** Swipes a pager to a page, once the pager has it (my collection sets its pages when its lists have come). */
    static void page(Activity activity, int id, int index) {
        android.support.v4.view.ViewPager pager = activity.findViewById(id);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > index);
        pager.setCurrentItem(index);
        frames(activity.getWindow().getDecorView());
    }

    /** The list row (child of a RecyclerView) holding this text. */
    static View row(Activity activity, String text) {
        View v = waitText(activity, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Scrolls the list until a row shows this text. */
    static void scrollTo(Activity activity, RecyclerView list, String text) {
        waitFor(() -> {   // the list may still be loading its later parts
            for (int i = 0; i < list.getAdapter().getItemCount() && !shows(activity, text); i++) {
                list.scrollToPosition(i);
                settle();
            }
            return shows(activity, text);
        });
    }

    /** Drags a finger across a view from its middle by (dx, dy) pixels. */
    static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** Runs the action with the backend held and cuts the requests it starts, as a dropped connection does. */
    static void failing(Runnable action) {
        okhttp3.Dispatcher calls = com.dralevo.robot.net.HttpManager.Companion.getOkHttpClient().dispatcher();
        synchronized (AppRule.backend()) {
            int before = calls.runningCallsCount();
            action.run();
            waitFor(() -> calls.runningCallsCount() > before);
            calls.cancelAll();
        }
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);   // the failures reach the screen
    }

    /** Pulls a refresh layout up at the end of its list (load more). */
    static void pullUp(View refreshLayout, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        drag(refreshLayout, 0, -refreshLayout.getHeight() / 2f);
    }
}
