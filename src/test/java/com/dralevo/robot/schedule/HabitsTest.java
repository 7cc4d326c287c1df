package com.dralevo.robot.schedule;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.Views;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.habits.EditHabitActivity;
import com.dralevo.robot.ui.habits.HabitsListActivity;
import com.dralevo.robot.ui.habits.SelectContentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The habit reminder jobs H6-H7: from the Home tile, against the backend stand-in (two reminders per new robot). */
@RunWith(RobolectricTestRunner.class)
public class HabitsTest {

    @After
    public void tearDown() {
        AppRule.settle();
    }

    /** H6: the list shows each reminder's time, ring and days; one is switched on, another deleted by a long press. */
    @Test
    public void remindersListSwitchAndDelete() {
        Activity list = Screens.tile(Screens.home("13800140011"), "习惯养成");
        assertTrue(list instanceof HabitsListActivity);
        assertEquals(View.GONE, list.findViewById(R.id.cl).getVisibility()); // the robot is online
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        assertEquals(Arrays.asList("07:30", "起床啦  工作日"), Screens.texts(Screens.waitRow(rows, "07:30")));
        assertEquals(Arrays.asList("20:30", "该睡觉啦  每天"), Screens.texts(Screens.waitRow(rows, "20:30")));

        Screens.row(rows, "20:30").findViewById(R.id.sb_show).performClick(); // off -> on
        AppRule.waitUntil(() -> AppRule.backend().clocks(Screens.robotId()).get(1).endsWith(" 1"), 5000);
        AppRule.settle();   // its reply has landed in the row's item before the list is bound again

        Screens.row(rows, "07:30").performLongClick();
        Screens.dialogButton("确定");
        AppRule.waitUntil(() -> Screens.row(rows, "07:30") == null, 5000);
        assertEquals(Collections.singletonList("20:30 0,1,2,3,4,5,6 4 1"), AppRule.backend().clocks(Screens.robotId()));

        // the rows bound again show the switch as it was put (on: a tap turns it off); a switch the server did not
        // take goes back, with the word
        Screens.row(rows, "20:30").findViewById(R.id.sb_show).performClick();
        AppRule.waitUntil(() -> AppRule.backend().clocks(Screens.robotId()).get(0).endsWith(" 0"), 5000);
        AppRule.settle();   // its reply (and toast) has landed
        AppRule.backend().failing("robot-clock/switch");
        Screens.row(rows, "20:30").findViewById(R.id.sb_show).performClick();
        Views.awaitToast(AppRule.app().getString(R.string.network_error));
        AppRule.backend().failing(null);
        Screens.row(rows, "20:30").findViewById(R.id.sb_show).performClick();
        AppRule.waitUntil(() -> AppRule.backend().clocks(Screens.robotId()).get(0).endsWith(" 1"), 5000);
    }

    /** H7: a new reminder (time, days, a ring heard on tapping it) shows in the list; an old one gets a day more. */
    @Test
    public void addAndEditReminder() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Activity list = Screens.tile(Screens.home("13800140012"), "习惯养成");
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        Screens.waitRow(rows, "07:30");
        Screens.click(list.findViewById(R.id.title_bar), "添加");
        Activity edit = Screens.next(list);
        assertTrue(edit instanceof EditHabitActivity);
        assertEquals(View.GONE, edit.findViewById(R.id.tv_delete).getVisibility());
        Screens.spin(edit.findViewById(R.id.wheel_select_hour), 8);
        Screens.spin(edit.findViewById(R.id.end_select_min), 3);
        Screens.row(edit.findViewById(R.id.dataRv), "一").performClick();
        Screens.row(edit.findViewById(R.id.dataRv), "三").performClick();

        Screens.click(edit, "提醒内容");
        SelectContentActivity select = (SelectContentActivity) Screens.next(edit);
        RecyclerView rings = select.findViewById(R.id.mRecyclerView);
        Screens.waitRow(rings, "刷牙歌").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(select.getMediaPlayer().isPlaying());
        assertEquals(View.VISIBLE, Screens.row(rings, "刷牙歌").findViewById(R.id.iv_select).getVisibility());
        Screens.click(select.findViewById(R.id.title_bar), "确定");
        Screens.returnTo(edit, select);
        assertEquals("刷牙歌", Views.text(edit, R.id.tv_select_content));

        Screens.click(edit, "确定");
        AppRule.waitUntil(edit::isFinishing, 5000);
        assertEquals("08:15 1,3 3 1", AppRule.backend().clocks(Screens.robotId()).get(2));
        Screens.comeBack(list);
        assertEquals(Arrays.asList("08:15", "刷牙歌  周一 周三 "), Screens.texts(Screens.waitRow(rows, "08:15")));

        Screens.row(rows, "07:30").performClick();
        Activity change = Screens.next(list);
        assertEquals("起床啦", Views.text(change, R.id.tv_select_content));
        Screens.row(change.findViewById(R.id.dataRv), "六").performClick();
        Screens.click(change, "确定");
        AppRule.waitUntil(change::isFinishing, 5000);
        assertEquals("07:30 1,2,3,4,5,6 1 1", AppRule.backend().clocks(Screens.robotId()).get(0));
    }

    /**
     * Mistakes the reminder screens catch: saving with no ring chosen; a delete called off keeps the reminder;
     * deleting a reminder that is gone already (deleted from the list meanwhile) shows the backend's word.
     */
    @Test
    public void reminderMistakesAndAGoneReminder() {
        Activity list = Screens.tile(Screens.home("13800140013"), "习惯养成");
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        Screens.waitRow(rows, "07:30");
        Screens.click(list.findViewById(R.id.title_bar), "添加");
        Activity add = Screens.next(list);
        Screens.click(add, "确定");
        Views.awaitToast("请先选择提醒内容");
        assertFalse(add.isFinishing());
        assertEquals(2, AppRule.backend().clocks(Screens.robotId()).size());

        Screens.row(rows, "07:30").performClick();
        Activity edit = Screens.next(list);
        Screens.click(edit, "删除");
        Screens.dialogButton("取消");
        assertEquals(2, AppRule.backend().clocks(Screens.robotId()).size());

        Screens.row(rows, "07:30").performLongClick();
        Screens.dialogButton("确定");
        AppRule.waitUntil(() -> AppRule.backend().clocks(Screens.robotId()).size() == 1, 5000);
        Screens.click(edit, "删除");
        Screens.dialogButton("确定");
        Views.awaitToast("提醒不存在");
        assertFalse(edit.isFinishing());
    }
}
