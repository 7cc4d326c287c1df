package com.dralevo.robot.content;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.vod.MediaActivity;
import com.dralevo.robot.ui.vod.PlayHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P1-P2: the now-playing screen and the play history, against the robot's state in the backend. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    /** Home -> album detail -> play on the robot: the now-playing screen the app opens. */
    static Activity playing(String phone, String seriesId, String firstTrack) {
        Content.home(phone);
        Activity detail = ContentJobsTest.album(seriesId);
        Content.waitText(detail, firstTrack);
        Content.waitFor(() -> !((TextView) detail.findViewById(R.id.tv_main_title)).getText().toString().isEmpty());
        detail.findViewById(R.id.tv_order_music).performClick();
        Activity media = AppRule.follow(detail, 5000);
        Content.waitText(media, firstTrack);
        return media;
    }

    @Test
    public void nowPlayingControlsTheRobot() {
        Activity media = playing("13800130011", "101", "拍拍手");
        BackendServer.Robot robot = ContentJobsTest.robot();
        media.findViewById(R.id.iv_next_course).performClick();
        Content.waitText(media, "小星星亮晶晶");
        media.findViewById(R.id.iv_pre_course).performClick();
        Content.waitText(media, "拍拍手");
        assertEquals("1011", robot.currentCourse());

        media.findViewById(R.id.iv_mode).performClick();
        Content.waitFor(() -> robot.loop == 1);
        SeekBar volume = (SeekBar) ((android.view.ViewGroup) media.findViewById(R.id.sbi_volume)).getChildAt(0);
        Content.drag(volume, volume.getWidth(), 0);
        Content.waitFor(() -> robot.volume == 40);
        media.findViewById(R.id.ll_light).performClick();
        Content.waitFor(() -> media.findViewById(R.id.iv_light).isSelected());
        assertEquals(1, robot.light);
        media.findViewById(R.id.ll_clock).performClick();
        Content.waitFor(() -> media.findViewById(R.id.iv_clock).isSelected());
        assertEquals(1, robot.lock);
        media.findViewById(R.id.ll_message).performClick();
        Content.waitFor(() -> robot.news == 0);
        Content.waitFor(() -> !media.findViewById(R.id.iv_message).isSelected());
        media.findViewById(R.id.ll_timer).performClick();
        Content.tap(media, "60分钟后关闭");
        TextView timer = media.findViewById(R.id.tv_timer);
        Content.waitFor(() -> timer.getText().toString().startsWith("59:"));
        assertEquals(2, robot.close);

        media.findViewById(R.id.iv_course_list).performClick();
        Content.tap(media, "数鸭子");
        Content.waitFor(() -> "1013".equals(robot.currentCourse()));
        Content.waitText(media, "数鸭子");
    }

    @Test
    public void playHistoryListsTodayAndPlaysAgain() {
        Activity media = playing("13800130012", "105", "春晓");
        BackendServer.Robot robot = ContentJobsTest.robot();
        media.findViewById(R.id.iv_next_course).performClick();
        Content.waitText(media, "静夜思");
        media.findViewById(R.id.iv_play_more).performClick();
        Content.tap(media, "播放历史");
        Activity history = AppRule.follow(media, 5000);
        assertTrue(history instanceof PlayHistoryActivity);
        Content.waitText(history, "春晓");
        assertTrue(Content.shows(history, "静夜思"));
        assertEquals(View.GONE, history.findViewById(R.id.ll_before).getVisibility());

        Content.tap(Content.row(history, "春晓").findViewById(R.id.image_play));
        Activity again = AppRule.follow(history, 5000);
        assertTrue(again instanceof MediaActivity);
        assertTrue(history.isFinishing());
        assertEquals("1051", robot.currentCourse());
        Content.waitText(again, "春晓");
    }
}
