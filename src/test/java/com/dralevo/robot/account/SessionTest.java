/*
 * Runs the app under Robolectric through the ways an IM session ends. After sign-in it waits for
 * the IM connection, then ends the session in four ways: a second login under the same IM
 * identity, logout from Settings, a backend reply about an expired token, and a reply about a
 * robot that is no longer bound. Each test checks the stored login and robot state, which screens
 * finish and which screen starts next. A final test sends a notification-opened broadcast and
 * checks where it leads.
 */
package com.dralevo.robot.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.MyApplication;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.ui.mine.SettingActivity;
import com.dralevo.robot.util.SPEngine;
import com.talrera.common.xmpp.core.UserAuthentication;
import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.packet.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A2-A4: the IM session, logging out (asked for, or told by the backend), push notifications. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() {
        // Runs before every test so each one begins from the state loggedOut sets, whatever the
        // previous test stored.
        loggedOut();
    }

    /**
     * Compares class names because a started Intent carries only a ComponentName; an Intent with
     * no component would throw here instead of failing the assertion.
     */
    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * Clicks the fourth tab (index 3) of the main screen's tab host and idles so the tab's views
     * exist before the caller looks them up; returns the same activity so calls can be chained.
     */
    private static Activity meTab(Activity main) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        AppRule.idle();
        return main;
    }

    @After
    public void tearDown() {
        // Settles after every test so callbacks queued by one test do not run inside the next.
        AppRule.settle();
    }

    @Test
    public void afterLoginTheAppJoinsImAndASecondLoginElsewhereForcesItOffline() throws Exception {
        // The activity that signIn returns is started again from its own intent, and that started
        // instance is the one expected to finish when the offline dialog is dismissed.
        Activity robots = AppRule.start(AppRule.signIn("13800100011").getIntent());
        // Push must still be running here; after a logout from Settings it is expected to be
        // stopped.
        AppRule.waitUntil(MyApplication.Companion::getConnectedIm, 5000);
        assertFalse(JPushInterface.isPushStopped(AppRule.app()));

        // the same account signs in on another phone
        XMPPConnection other = new XMPPConnection(new XMPPConnection.Listener() {
            public void onMessage(Message message) {
            }

            public void onIQ(String id, String type, String payload, String error) {
            }

            public void onClosed(boolean conflict) {
            }
        });
        // Logs in with the IM user id and account the app stored for itself, so this connection
        // claims the same identity; the app is then expected to show its forced-offline dialog.
        other.login("127.0.0.1", standin.StandIns.im.getPort(), SPEngine.INSTANCE.getUserInfo().getImUserId(),
                SPEngine.INSTANCE.getUserInfo().getImAccount(), UserAuthentication.LoginType.uid);
        // The finally block closes the second connection even when an assertion fails, so it
        // cannot stay open into later tests.
        try {
            AppRule.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
            AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("你的帐号已在别的地方登录，你被迫下线！", shadowOf(offline).getMessage().toString());
            // The login flag and the IM flag must already be cleared when the dialog appears,
            // before the user taps anything.
            assertFalse(SPEngine.INSTANCE.getLoginState());
            assertFalse(MyApplication.Companion.getConnectedIm());
            // Tapping the neutral button must finish the activity started above and start
            // MainActivity.
            offline.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            AppRule.idle();
            assertTrue(robots.isFinishing());
            assertOpens(MainActivity.class, shadowOf(AppRule.app()).getNextStartedActivity());
        } finally {
            other.close();
        }
    }

    @Test
    public void logOutFromSettings() {
        AppRule.signInWithRobot("13800100012");
        AppRule.waitUntil(MyApplication.Companion::getConnectedIm, 5000);
        Activity main = meTab(Account.launch());
        main.findViewById(R.id.cl_setting).performClick();
        // The click only queues an intent; next(main) takes it, and starting it yields a real
        // SettingActivity instance to work with.
        Activity settings = AppRule.start(next(main));
        assertTrue(settings instanceof SettingActivity);
        click(settings, R.id.tv_logout);
        // Logout takes two steps: the logout text opens a confirmation dialog, and its OK view
        // must be clicked.
        clickInDialog(R.id.dialog_text_ok);
        assertFalse(SPEngine.INSTANCE.getLoginState());
        // After logout the stored robot id and IM user id read as empty strings, not null.
        assertEquals("", SPEngine.INSTANCE.getRobotInfo().getRobotId());
        assertEquals("", SPEngine.INSTANCE.getUserInfo().getImUserId());
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertOpens(MainActivity.class, shadowOf(AppRule.app()).getNextStartedActivity());
        assertTrue(JPushInterface.isPushStopped(AppRule.app()));
        // The IM flag is polled with a limit instead of asserted at once, so a disconnect that
        // completes later still passes.
        AppRule.waitUntil(() -> !MyApplication.Companion.getConnectedIm(), 5000);
    }

    @Test
    public void aReplyThatTheLoginExpiredLogsOut() {
        // a token the backend no longer knows
        SPEngine.INSTANCE.getUserInfo().setToken("expired-token");
        // With the flag set by hand and a token the backend does not know, the app behaves as
        // signed in until a reply on launch clears the flag within the wait.
        SPEngine.INSTANCE.setLoginState(true);
        Activity main = Account.launch();
        AppRule.waitUntil(() -> !SPEngine.INSTANCE.getLoginState(), 5000);
        assertTrue(main.isFinishing());
        assertOpens(MainActivity.class, shadowOf(AppRule.app()).getNextStartedActivity());
    }

    @Test
    public void aReplyThatTheRobotIsNoLongerBoundResetsItAndOpensTheRobotList() {
        AppRule.signInWithRobot("13800100013");
        AppRule.settle();
        // meanwhile the robot was unbound: the app still holds a robot that is not the user's any more
        SPEngine.INSTANCE.getRobotInfo().setRobotId(AppRule.backend().robotFor("13800100014", "爸爸"));
        // Opening the Me tab makes the app ask the backend about the stored robot. The reply is
        // expected to open RobotListActivity and clear the stored robot id and bound flag.
        meTab(Account.launch());
        awaitStarted(RobotListActivity.class);
        assertEquals("", SPEngine.INSTANCE.getRobotInfo().getRobotId());
        assertFalse(SPEngine.INSTANCE.getRobotInfo().getHasBindDevice());
        // Unlike an expired login, an unbound robot resets only the robot, and the login flag
        // stays true.
        assertTrue(SPEngine.INSTANCE.getLoginState());
    }

    @Test
    public void anOpenedNotificationOpensItsTarget() {
        AppRule.signInWithRobot("13800100015");
        Activity main = Account.launch();
        // Clears the activities queued by sign-in and launch, so the next started activity read
        // below is the one the notification opened.
        shadowOf(AppRule.app()).clearNextStartedActivities();
        // The extra is raw JSON; with these msg_type and link_type values the app is expected to
        // open AlbumDetailActivity and pass link_to on as series_id.
        AppRule.app().sendBroadcast(notificationOpened("{\"msg_type\":\"0\",\"link_type\":\"3\",\"link_to\":\"s1\",\"title\":\"睡前故事\"}"));
        AppRule.idle();
        Intent target = shadowOf(AppRule.app()).getNextStartedActivity();
        assertOpens(AlbumDetailActivity.class, target);
        assertEquals("s1", target.getStringExtra("series_id"));
        // Opening the notification target leaves the main screen running, unlike the logout paths.
        assertFalse(main.isFinishing());
    }

    /**
     * Builds the JPush notification-opened broadcast and limits it to the app's own package with
     * setPackage; the JSON payload goes under the JPush extra key.
     */
    static Intent notificationOpened(String extra) {
        return new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(AppRule.app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra);
    }
}
