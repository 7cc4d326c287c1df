package com.dralevo.robot;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.talrera.common.xmpp.service.XMPPRobotService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-ins, the launcher, waiting on the main looper, screenshots. */
public final class AppRule {
    private AppRule() {
    }

    /** Starts the stand-ins and points the app's settings (the manifest's meta-data) at them. */
    public static BackendServer backend() {
        android.os.Bundle metaData = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
        for (java.util.Map.Entry<String, String> e : StandIns.settings().entrySet()) {
            metaData.putString(e.getKey(), e.getValue());
        }
        if (resetFor != app()) {
            resetFor = app();
            reset();
            StandIns.backend.failing(null);
            StandIns.backend.streaming(null);
        }
        return StandIns.backend;
    }

    private static Application resetFor;

    /**
     * Robolectric gives each test a new application, but the app's Kotlin objects and statics outlive it: each
     * test starts logged out, with no screens, toast or chat sessions of an earlier test. The user has granted
     * storage (the update check asks for it on Home).
     */
    private static void reset() {
        // replies to an earlier test's requests (and the requests they lead to) would land in this one: let them
        // arrive and run first; then forget what they started and showed
        settle();
        shadowOf(app()).clearNextStartedActivities();
        org.robolectric.shadows.ShadowToast.reset();
        org.robolectric.shadows.ShadowDialog.reset();
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        MyApplication.Companion.setConnectedIm(false);
        com.dralevo.robot.util.SPEngine.INSTANCE.clearUserInfo();
        com.dralevo.robot.util.SPEngine.INSTANCE.setLoginState(false);
        com.dralevo.robot.util.SPEngine.INSTANCE.getConfigInfo().setSystemConfig(null);
        ActivityTack.INSTANCE.getActivityList().clear();
        com.dralevo.robot.manager.ChatManager.INSTANCE.reset();
        try {
            java.lang.reflect.Field toast = com.dralevo.robot.util.ToastUtil.class.getDeclaredField("sToast");
            toast.setAccessible(true);
            toast.set(null, null);
            // screens of an earlier test are still subscribed to the event bus: this test gets a bus of its own
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // FileProvider keeps the folders of the application that asked it first: each test has folders of its own
            java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until no request to the backend has been open for 300 ms (5 s at most). Every test
     * class calls it after each test too: a reply that came later would run in the next test's set-up, before
     * the host is ready for the screens it touches.
     */
    public static void settle() {
        okhttp3.Dispatcher calls = com.dralevo.robot.net.HttpManager.Companion.getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 5000;
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 300) {
            idle();
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) quiet = System.currentTimeMillis();
            sleep(20);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher as the host does and follows it to the screen it opens. */
    public static Activity launch() {
        backend();
        shadowOf(app()).grantPermissions("android.permission.READ_PHONE_STATE");
        // the host hands a bound service's binder to the app
        ComponentName service = new ComponentName(app(), XMPPRobotService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(XMPPRobotService.class).create().get().onBind(new Intent()));
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = start(launch);
        return follow(splash, 10_000);
    }

    /**
     * Signs in on the login screen with this phone and the SMS code the backend sends; returns the screen the
     * app opens next (the robot list).
     */
    public static Activity signIn(String phone) {
        backend();
        Activity login = start(new Intent(app(), com.dralevo.robot.ui.login.LoginActivity.class));
        ((android.widget.EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        login.findViewById(R.id.tv_get_code).performClick();
        waitUntil(() -> backend().lastCode(phone) != null, 5000);
        ((android.widget.EditText) login.findViewById(R.id.edit_code)).setText(backend().lastCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        return follow(login, 5000);
    }

    /** Signs in with a robot already bound (the app picks the only robot and opens Home); its robot id. */
    public static String signInWithRobot(String phone) {
        String robotId = backend().robotFor(phone, "妈妈");
        Activity next = signIn(phone);
        if (!(next instanceof com.dralevo.robot.ui.main.MainActivity)) {
            follow(next, 5000);
        }
        waitUntil(() -> robotId.equals(com.dralevo.robot.util.SPEngine.INSTANCE.getRobotInfo().getRobotId()), 10_000);
        // the robot answers through IM
        waitForIm();
        return robotId;
    }

    /** Waits until the signed-in user's profile is loaded and the app is on IM as this user. */
    public static void waitForIm() {
        waitUntil(() -> !com.dralevo.robot.util.SPEngine.INSTANCE.getUserInfo().getImUserId().isEmpty(), 5000);
        String jid = com.dralevo.robot.util.SPEngine.INSTANCE.getUserInfo().getImUserId() + "@";
        waitUntil(() -> {
            com.talrera.common.xmpp.core.XMPPConnection im = com.talrera.common.xmpp.utils.XMPPUtils.getConnection();
            return im != null && im.getUser() != null && im.getUser().getJid().startsWith(jid);
        }, 8000);
    }

    /** Waits for the activity to start another one, then builds and shows that one. */
    public static Activity follow(Activity from, long timeoutMs) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        return start(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        backend();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
