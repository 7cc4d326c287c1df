/*
 * Drives the app's launch under Robolectric, going through AppRule. One test starts logged out and
 * checks the home tab, the screenshot, the started IM service, the stored system configuration and
 * which tabs need a login. The other refuses the phone-state permission on the splash and checks
 * that the splash stays and no service is started. AppRule.settle runs after each test so that
 * work left by one test does not reach the next.
 */
package com.dralevo.robot;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import com.dralevo.robot.ui.login.LoginActivity;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.SPEngine;
import com.talrera.common.xmpp.service.XMPPRobotService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start as the host does it: the launcher opens Home; the screen is written to target/screens/start.png. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void launcherOpensHomeTab() throws Exception {
        // Only the login flag is cleared here; that flag is what makes tabs 2 and 3 start
        // LoginActivity below instead of switching to their own content.
        SPEngine.INSTANCE.setLoginState(false);
        Activity main = AppRule.launch();
        assertTrue(main instanceof MainActivity);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tab 0 is the tab the launch leaves selected.
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(AppRule.screenshot(main, "start").length() > 0);
        // the splash started the IM service and stored the system configuration
        assertEquals(XMPPRobotService.class.getName(), shadowOf(AppRule.app()).getNextStartedService().getComponent().getClassName());
        assertNotNull(SPEngine.INSTANCE.getConfigInfo().getSystemConfig());
        // four tabs; logged out, Discover opens and Family and Me ask for the login instead
        assertEquals(4, tabs.getTabWidget().getChildCount());
        tabs.getTabWidget().getChildAt(1).performClick();
        assertEquals(1, tabs.getCurrentTab());
        // Each refused tab leaves the current tab at 1, the tab selected just before, so the same
        // assertion holds on both passes.
        for (int tab = 2; tab <= 3; tab++) {
            tabs.getTabWidget().getChildAt(tab).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertEquals(1, tabs.getCurrentTab());
        }
    }

    @Test
    public void refusingThePhoneStatePermissionKeepsTheSplash() {
        // Unlike the first test, this one resets all the statics Account.loggedOut covers, since
        // the splash is started directly from the launcher intent.
        com.dralevo.robot.account.Account.loggedOut();
        android.content.Intent launcher = AppRule.app().getPackageManager().getLaunchIntentForPackage(AppRule.app().getPackageName());
        Activity splash = AppRule.start(launcher);
        // the permission screen asks; the user refuses
        android.content.Intent ask = shadowOf(AppRule.app()).getNextStartedActivity();
        assertEquals(com.yanzhenjie.permission.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity permission = AppRule.start(ask);
        permission.onRequestPermissionsResult(1, new String[]{"android.permission.READ_PHONE_STATE"},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        // Idling the main looper for a virtual second lets the work that follows the denial run
        // before the toast is awaited.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Views.awaitToast("请开启读取系统权限后继续使用");
        assertTrue(!splash.isFinishing());
        // Null means no service was queued after the refusal, so the IM service waits on the
        // permission.
        assertEquals(null, shadowOf(AppRule.app()).getNextStartedService());
    }
}
