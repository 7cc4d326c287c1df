/*
 * Robolectric tests of the now-playing screen, the play history and track previews in the
 * collection. They reach the now-playing screen through playing(), which goes home, opens an album
 * and taps play on the robot. Each control is then clicked, and the test waits until the matching
 * BackendServer.Robot field or the view state changes. For local previews a 2000 ms media length
 * is registered, so a 3 s idle of the main looper plays a track to its end and its progress mark
 * can be checked as cleared.
 */
package com.dralevo.robot.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.login.LoginActivity;
import com.dralevo.robot.ui.vod.CollectionActivity;
import com.dralevo.robot.ui.vod.MediaActivity;
import com.dralevo.robot.ui.vod.PlayHistoryActivity;
import com.dralevo.robot.util.SPEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1-P2: the now-playing screen and the play history, against the robot's state in the backend. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    /** Home -> album detail -> play on the robot: the now-playing screen the app opens. */
    static Activity playing(String phone, String seriesId, String firstTrack) {
        Content.home(phone);
        Activity detail = ContentJobsTest.album(seriesId);
        Content.waitText(detail, firstTrack);
        // Waits for the album title as well as the first track, so the play tap acts on a fully
        // loaded album.
        Content.waitFor(() -> !((TextView) detail.findViewById(R.id.tv_main_title)).getText().toString().isEmpty());
        // frames come as the clock moves (else Robolectric runs the endlessly turning cover to its end at once)
        ShadowChoreographer.setPaused(true);
        detail.findViewById(R.id.tv_order_music).performClick();
        // The started intent is captured through a one-element array because the lambda cannot
        // assign a local. It is then launched with AppRule.start.
        Intent[] next = {null};
        Content.waitFor(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null);
        Activity media = AppRule.start(next[0]);
        Content.waitText(media, firstTrack);
        return media;
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void nowPlayingControlsTheRobot() {
        Activity media = playing("13800130011", "101", "拍拍手");
        BackendServer.Robot robot = ContentJobsTest.robot();
        media.findViewById(R.id.iv_next_course).performClick();
        Content.waitText(media, "小星星亮晶晶");
        media.findViewById(R.id.iv_pre_course).performClick();
        Content.waitText(media, "拍拍手");
        // Next followed by previous comes back to the first track, and the robot's current course
        // agrees.
        assertEquals("1011", robot.currentCourse());

        media.findViewById(R.id.iv_mode).performClick();
        // A mode tap is stored on the robot as loop 1.
        Content.waitFor(() -> robot.loop == 1);
        // The volume SeekBar is the first child of the sbi_volume view. Dragging across its full
        // width is expected to set the robot's volume to 40.
        SeekBar volume = (SeekBar) ((android.view.ViewGroup) media.findViewById(R.id.sbi_volume)).getChildAt(0);
        Content.drag(volume, volume.getWidth(), 0);
        Content.waitFor(() -> robot.volume == 40);
        media.findViewById(R.id.ll_light).performClick();
        Content.waitFor(() -> media.findViewById(R.id.iv_light).isSelected());
        // The switch's selected state is waited for first, so the robot's value is already updated
        // when it is read.
        assertEquals(1, robot.light);
        media.findViewById(R.id.ll_clock).performClick();
        Content.waitFor(() -> media.findViewById(R.id.iv_clock).isSelected());
        assertEquals(1, robot.lock);
        media.findViewById(R.id.ll_message).performClick();
        // The message switch starts on, so one tap sets news to 0 and deselects its icon.
        Content.waitFor(() -> robot.news == 0);
        Content.waitFor(() -> !media.findViewById(R.id.iv_message).isSelected());
        media.findViewById(R.id.ll_timer).performClick();
        Content.tap(media, "60分钟后关闭");
        TextView timer = media.findViewById(R.id.tv_timer);
        // The 60-minute option starts a countdown shown from "59:", and the robot records the
        // choice as close 2.
        Content.waitFor(() -> timer.getText().toString().startsWith("59:"));
        assertEquals(2, robot.close);

        media.findViewById(R.id.iv_course_list).performClick();
        Content.tap(media, "数鸭子");
        // Picking a track from the course list switches the robot to it (1013).
        Content.waitFor(() -> "1013".equals(robot.currentCourse()));
        Content.waitText(media, "数鸭子");

        // the countdown shown stops with the screen
        String left = timer.getText().toString();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(media);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After onDestroy, 3 s of idling must leave the countdown text unchanged.
        assertEquals(left, timer.getText().toString());
    }

    @Test
    public void playPauseOnTheRobot() {
        Activity media = playing("13800139001", "101", "拍拍手");
        BackendServer.Robot robot = ContentJobsTest.robot();
        ImageView play = media.findViewById(R.id.iv_play);
        // While the robot plays, the button shows the pause icon. Each tap flips both the robot's
        // playing flag and the icon.
        Content.waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.mipmap.icon_pause);
        play.performClick();
        Content.waitFor(() -> !robot.playing && shadowOf(play.getDrawable()).getCreatedFromResId() == R.mipmap.icon_play);
        play.performClick();
        Content.waitFor(() -> robot.playing && shadowOf(play.getDrawable()).getCreatedFromResId() == R.mipmap.icon_pause);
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
        // Both entries are from today, so the earlier-days section stays hidden.
        assertEquals(View.GONE, history.findViewById(R.id.ll_before).getVisibility());
        // a row plays on the phone; a tap on another row moves the mark there
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Content.tap(Content.row(history, "春晓"));
        Content.tap(Content.row(history, "静夜思"));
        assertEquals(View.GONE, Content.row(history, "春晓").findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, Content.row(history, "静夜思").findViewById(R.id.progressBar).getVisibility());
        // played to its end, the mark goes; a tap plays it again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, Content.row(history, "静夜思").findViewById(R.id.progressBar).getVisibility());
        Content.tap(Content.row(history, "静夜思"));
        assertEquals(View.VISIBLE, Content.row(history, "静夜思").findViewById(R.id.progressBar).getVisibility());

        // The row's play icon sends the track to the robot, opens now-playing and finishes the
        // history screen.
        Content.tap(Content.row(history, "春晓").findViewById(R.id.image_play));
        Activity again = AppRule.follow(history, 5000);
        assertTrue(again instanceof MediaActivity);
        assertTrue(history.isFinishing());
        assertEquals("1051", robot.currentCourse());
        Content.waitText(again, "春晓");
    }

    @Test
    public void previewsAndUncollectsTracksInMyCollection() {
        Content.home("13800139002");
        // Type "2" collects tracks, here two of album 101's.
        AppRule.backend().collect(SPEngine.INSTANCE.getRobotInfo().getRobotId(), "2", "1011");
        AppRule.backend().collect(SPEngine.INSTANCE.getRobotInfo().getRobotId(), "2", "1012");
        Activity mine = AppRule.start(new Intent(AppRule.app(), CollectionActivity.class));
        // The audio tab label counts collected tracks: 2 here, then 1 after uncollecting.
        Content.waitText(mine, "音频(2)");
        Content.page(mine, R.id.view_pager, 1);
        // a track previews on the phone; a tap on another moves the mark there, and the mark goes at the end
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        for (String title : new String[]{"拍拍手", "小星星亮晶晶"}) {
            Content.tap(Content.row(mine, title).findViewById(R.id.image_more));
            Content.tap(mine, "手机试听");
        }
        assertEquals(View.GONE, Content.row(mine, "拍拍手").findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, Content.row(mine, "小星星亮晶晶").findViewById(R.id.progressBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, Content.row(mine, "小星星亮晶晶").findViewById(R.id.progressBar).getVisibility());
        // signed out meanwhile: the app asks for login and the row stays
        SPEngine.INSTANCE.setLoginState(false);
        Content.tap(Content.row(mine, "小星星亮晶晶").findViewById(R.id.image_more));
        Content.tap(mine, "取消收藏");
        assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Content.shows(mine, "小星星亮晶晶"));

        SPEngine.INSTANCE.setLoginState(true);
        Content.tap(Content.row(mine, "小星星亮晶晶").findViewById(R.id.image_more));
        Content.tap(mine, "取消收藏");
        // Once signed in again, uncollecting drops the track and the tab count falls to 1.
        Content.waitText(mine, "音频(1)");
        assertFalse(Content.shows(mine, "小星星亮晶晶"));
    }
}
