/*
 * Tests voice messages in the family chat against a synthetic microphone. setUp feeds a steady
 * tone to the recorder at real-time pace, touch() sends single touch events, and hold() combines
 * them into a press, a timed hold, an optional slide up and a release. One test records, uploads
 * and sends a clip, then plays and stops a received clip, follows its transcript to the Family tab
 * and reloads both messages from history. The other test checks that cancelled and too-short
 * recordings send nothing and leave no files.
 */
package com.dralevo.robot.family;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.family.Family.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F3 voice messages: hold to record, upload and send; play a received one; its transcript. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    @Before
    public void setUp() {
        reset();
        // the microphone: a 440 Hz tone, delivered as fast as it is spoken
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the wave continues without a jump from one buffer to
            // the next.
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    data[offset + i] = (short) (6000 * Math.sin(n * 2 * Math.PI * 440 / 16000));
                }
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        AppRule.settle();
    }

    static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Sends one event at x = 10 whose down time and event time are both now. A negative y lies
        // above the view, which the record button takes as a slide up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
        AppRule.idle();
    }

    /** Holds the record button for ms (sliding up to cancel when asked) and lets go; the record dialog. */
    static Dialog hold(Activity chat, long ms, boolean slideUp) {
        View record = chat.findViewById(R.id.tv_record);
        touch(record, MotionEvent.ACTION_DOWN, 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Waits by the wall clock rather than looper time, because the recorder is paced by the
        // real sleeps in the audio source. The extra 1000 ms is slack for the timeout.
        long end = System.currentTimeMillis() + ms;
        AppRule.waitUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
        if (slideUp) {
            touch(record, MotionEvent.ACTION_MOVE, -600);
            AppRule.waitUntil(() -> "松开手指，取消发送".equals(text(dialog.findViewById(android.R.id.content), R.id.tv_record_tip)), 2000);
        } else if (ms > 1000) {
            assertEquals("手指上滑，取消发送", text(dialog.findViewById(android.R.id.content), R.id.tv_record_tip));
        }
        // Releasing at the same y as the last move keeps a slid-up finger above the button.
        touch(record, MotionEvent.ACTION_UP, slideUp ? -600 : 10);
        return dialog;
    }

    @Test
    public void voiceIsRecordedUploadedSentAndPlayed() throws Exception {
        String robotId = signIn("13800120021");
        Member dad = new Member(robotId, "13800120022", "爸爸");
        // The 3 items here and the 5 awaited below match the adapter count: my voice message and
        // dad's add two.
        Activity chat = openChat(3);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        chat.findViewById(R.id.iv_input_type).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_record).getVisibility());

        hold(chat, 2200, false);
        // encoded to MP3, uploaded, then sent: dad's phone gets the file's address and its length
        AppRule.waitUntil(() -> dad.got.stream().anyMatch(m -> m.getBody().contains("\"msg_type\":1")), 10000);
        JsonObject body = JsonParser.parseString(dad.got.get(dad.got.size() - 1).getBody()).getAsJsonObject();
        // the length counts the time held, rounded to whole seconds
        int seconds = body.get("audio_duration").getAsInt();
        // The 2200 ms hold rounds to 2. The range up to 4 leaves room for the time between press
        // and release and for the recorder's own delays.
        assertTrue(seconds >= 2 && seconds <= 4);
        String url = body.get("audio_url").getAsString();
        byte[] mp3 = AppRule.backend().upload().file(url.substring(url.indexOf('/', 8) + 1));
        assertNotNull(url, mp3);
        // The file must hold more than 3000 bytes per second of sound, so a 2 s clip must exceed
        // 6000 bytes.
        assertTrue(mp3.length > 3000 * seconds);
        // A first byte of 0xFF followed by a byte with its top three bits set is the MPEG audio
        // frame sync, so the file opens directly on an audio frame.
        assertEquals((byte) 0xFF, mp3[0]);
        assertEquals(0xE0, mp3[1] & 0xE0);
        AppRule.waitUntil(() -> last(list).findViewById(R.id.fl_send_state).getVisibility() == View.GONE, 5000);
        assertEquals(seconds + "s", text(last(list), R.id.tv_audio_length));

        // dad's voice message plays on a tap, with the moving icon; a second tap stops it (the robot, its auto-play
        // turned off, leaves it unplayed)
        AppRule.backend().robot(robotId).news = 0;
        List<MediaPlayer> players = new ArrayList<>();
        // Every player the app creates from here on is collected, so players.get(0) is the one the
        // tap below starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String dadUrl = "http://127.0.0.1:" + AppRule.backend().upload().getPort() + "/audio/dad.mp3";
        // Registers a 4000 ms length for dad's address so the shadow player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dadUrl), new ShadowMediaPlayer.MediaInfo(4000, 0));
        String mid = dad.say(1, "爸爸", "", 4, dadUrl);
        AppRule.waitUntil(() -> list.getAdapter().getItemCount() == 5, 5000);
        View bubble = last(list);
        assertEquals("爸爸", text(bubble, R.id.tv_nick));
        assertEquals("4s", text(bubble, R.id.tv_audio_length));
        bubble.findViewById(R.id.tv_chat_content).performClick();
        assertTrue(players.get(0).isPlaying());
        assertTrue(((ImageView) last(list).findViewById(R.id.iv_play_animation)).getDrawable() instanceof AnimationDrawable);
        shot(chat, "family-voice");
        last(list).findViewById(R.id.tv_chat_content).performClick();
        assertFalse(((ImageView) last(list).findViewById(R.id.iv_play_animation)).getDrawable() instanceof AnimationDrawable);

        // the robot's transcript of it becomes the group's last line on the Family tab
        JsonObject transcript = new JsonObject();
        transcript.addProperty("mid", mid);
        transcript.addProperty("send_type", 2);
        transcript.addProperty("msg_type", 4);
        transcript.addProperty("robot_id", robotId);
        transcript.addProperty("message", "我们去公园吧");
        StandIns.im.send(com.dralevo.robot.util.SPEngine.INSTANCE.getUserInfo().getImUserId(), "chat",
                AppRule.backend().robot(robotId).imUserId, dad.groupId, transcript.toString());
        // Closing the chat brings the Family tab back so its first row can be read. The transcript
        // line uses an ASCII colon and a space, unlike the full-width colon of a text message.
        chat.finish();
        AppRule.waitUntil(() -> text(row(familyList(), 0), R.id.tv_content).equals("爸爸: 我们去公园吧"), 5000);

        // a fresh start loads both from the history: the robot has played mine, not dad's
        com.dralevo.robot.manager.ChatManager.INSTANCE.reset();
        RecyclerView again = openChat(5).findViewById(R.id.recycler_view);
        // Rows 0 to 2 are the three items present from the start, row 3 is my voice message and
        // row 4 is dad's.
        assertEquals(View.GONE, row(again, 3).findViewById(R.id.tv_play_state).getVisibility());
        assertEquals("爸爸", text(row(again, 4), R.id.tv_nick));
        assertEquals(View.VISIBLE, row(again, 4).findViewById(R.id.tv_play_state).getVisibility());
        dad.close();
    }

    @Test
    public void tooShortOrSlidUpRecordingsAreNotSent() throws Exception {
        String robotId = signIn("13800120023");
        Member dad = new Member(robotId, "13800120024", "爸爸");
        Activity chat = openChat(3);
        chat.findViewById(R.id.iv_input_type).performClick();
        // This is the directory checked at the end for leftover recordings.
        File audios = new File(AppRule.app().getExternalFilesDir(null), "audios");

        // slid up: cancelled
        hold(chat, 1500, true);
        AppRule.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000);
        Thread.sleep(1000); // the microphone's last read ends
        // let go at once: too short, said for a second
        Dialog dialog = hold(chat, 0, false);
        assertEquals("录音时间太短了", text(dialog.findViewById(android.R.id.content), R.id.tv_record_tip));
        long end = System.currentTimeMillis() + 1500;
        // After 1500 ms of wall-clock time, the too-short dialog must be gone.
        AppRule.waitUntil(() -> System.currentTimeMillis() > end, 3000);
        assertFalse(dialog.isShowing());
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // The list still holds the 3 items from openChat(3), so neither attempt added a message.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(dad.got.isEmpty());
        String[] left = audios.list();
        // File.list() returns null when the directory was never made, so that also counts as
        // empty.
        assertTrue(left == null || left.length == 0);
        dad.close();
    }
}
