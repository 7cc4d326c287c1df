package com.dralevo.robot.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.dance.DancePanelActivity;
import com.dralevo.robot.ui.family.memberInfo.FamilyGroupInfoActivity;
import com.dralevo.robot.ui.habits.HabitsListActivity;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.ui.table.ScheduleActivity;
import com.dralevo.robot.ui.vod.CollectionActivity;
import com.dralevo.robot.ui.vod.MediaActivity;
import com.dralevo.robot.util.RobotInfo;
import com.dralevo.robot.util.SPEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** H2 the function tiles, H3 the floating play button. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void tilesOpenTheirScreensAndToggleTheRobot() {
        String robotId = signInWithRobot("13800110011");
        BackendServer.Robot robot = AppRule.backend().robot(robotId);
        RobotInfo info = SPEngine.INSTANCE.getRobotInfo();
        Activity home = AppRule.start(new Intent(AppRule.app(), MainActivity.class));
        RecyclerView tiles = home.findViewById(R.id.function_recyclerView);
        // Reading tile 7's label first makes sure the list holds at least eight tiles before any
        // index is tapped.
        assertEquals("自动播放留言", text(row(tiles, 7), R.id.tv_function));

        Class<?>[] screens = {ScheduleActivity.class, CollectionActivity.class, HabitsListActivity.class,
                DancePanelActivity.class, FamilyGroupInfoActivity.class};
        // Tile i must open screens[i]. The habits tile, index 2, must also carry LIST_HABIT_MANY
        // under common_key.
        for (int i = 0; i < screens.length; i++) {
            row(tiles, i).performClick();
            Intent opened = waitNext(home);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (i == 2) assertEquals("LIST_HABIT_MANY", opened.getStringExtra("common_key"));
        }

        // light on: the robot lights up and says so
        row(tiles, 5).performClick();
        // Both sides must agree: the backend record is set, and the stored RobotInfo shows the
        // light on.
        AppRule.waitUntil(() -> robot.light == 1 && info.getLightStatus(), 5000);
        awaitToast("设置成功");
        // child lock on
        row(tiles, 6).performClick();
        AppRule.waitUntil(() -> robot.lock == 1 && info.getChildLockStatus(), 5000);
        // auto-play of messages starts on: the tap turns it off
        row(tiles, 7).performClick();
        // Auto-play starts on, so one tap must leave the backend at 0 and the local flag off.
        AppRule.waitUntil(() -> robot.news == 0 && !info.getPlayingStatus(), 5000);

        // the robot's own answer wins: its light goes off
        AppRule.backend().status(robotId, 8, "0");
        AppRule.waitUntil(() -> !info.getLightStatus(), 5000);
        // With the local state now off, the same tile turns the light back on. This shows the tap
        // reads the pushed state rather than the value it last set itself.
        row(tiles, 5).performClick();
        AppRule.waitUntil(() -> robot.light == 1, 5000);
    }

    @Test
    public void playButtonShowsWhileTheRobotPlays() {
        String robotId = signInWithRobot("13800110012");
        BackendServer.Robot robot = AppRule.backend().robot(robotId);
        // The playlist, index and playing flag are seeded under the backend's lock, so backend
        // code that reads them under the same lock sees all three together.
        synchronized (AppRule.backend()) {
            robot.playlist.add("1031");
            robot.current = 0;
            robot.playing = true;
        }
        Activity home = AppRule.start(new Intent(AppRule.app(), MainActivity.class));
        View play = home.findViewById(R.id.image_view);
        // The button's parent is what shows and hides, so visibility is read there.
        AppRule.waitUntil(() -> ((View) play.getParent()).getVisibility() == View.VISIBLE, 5000);
        play.performClick();
        assertEquals(MediaActivity.class.getName(), waitNext(home).getComponent().getClassName());

        // the robot stops: its play state hides the button
        synchronized (AppRule.backend()) {
            robot.playing = false;
        }
        AppRule.backend().status(robotId, 9, "0");
        AppRule.waitUntil(() -> ((View) play.getParent()).getVisibility() == View.GONE, 5000);
        assertFalse(SPEngine.INSTANCE.getRobotInfo().isShowPlay());
        // Hiding the button leaves the backend's current index unchanged.
        assertTrue(robot.current == 0);
    }
}
