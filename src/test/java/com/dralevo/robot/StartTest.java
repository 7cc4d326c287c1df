package com.dralevo.robot;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import com.dralevo.robot.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start as the host does it: the launcher opens Home; the screen is written to target/screens/start.png. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensHomeTab() throws Exception {
        Activity main = AppRule.launch();
        assertTrue(main instanceof MainActivity);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(AppRule.screenshot(main, "start").length() > 0);
    }
}
