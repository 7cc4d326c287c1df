/*
 * Robolectric tests drive the family group chat from the signed-in phone while a second IM client,
 * a Member, plays another family member and collects what it receives in its got list. Each test
 * signs in through the Family helpers and opens the chat with an expected row count. Replies
 * arrive asynchronously, so every check polls with AppRule.waitUntil. setUp clears the login,
 * robot and ChatManager state that outlives a test, and tearDown settles pending work so it cannot
 * spill into the next test.
 */
package com.dralevo.robot.family;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.MyApplication;
import com.dralevo.robot.R;
import com.dralevo.robot.manager.ChatManager;
import com.dralevo.robot.util.SPEngine;
import com.talrera.common.xmpp.packet.Message;
import com.talrera.common.xmpp.utils.XMPPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.family.Family.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F2 text chat with the family group. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Before
    public void setUp() {
        reset();
    }

    /**
     * Types into the input, clicks send, then idles so the click's handlers have run before the
     * caller reads the list; text the app refuses adds no row.
     */
    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_input)).setText(text);
        chat.findViewById(R.id.tv_send).performClick();
        AppRule.idle();
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void textIsDeliveredAnsweredAndKeptInTheHistory() throws Exception {
        String robotId = signIn("13800120011");
        Member dad = new Member(robotId, "13800120012", "爸爸");
        // the history so far: a time divider and the two join notices
        Activity chat = openChat(3);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Row 0 is the time divider, labelled with today's prefix, and row 1 is the signed-in
        // user's own join notice.
        assertTrue(text(row(list, 0), R.id.tv_chat_time).startsWith("今天"));
        assertEquals("妈妈加入了家庭", text(row(list, 1), R.id.tv_chat_time));

        // The sent bubble becomes the fourth row after the three history rows.
        send(chat, "今天去公园");
        // the server's receipt turns "sending" into "sent"; dad's phone gets the words with my name
        AppRule.waitUntil(() -> list.getAdapter().getItemCount() == 4
                && last(list).findViewById(R.id.fl_send_state).getVisibility() == View.GONE, 5000);
        assertEquals("今天去公园", text(last(list), R.id.tv_chat_content));
        AppRule.waitUntil(() -> !dad.got.isEmpty(), 5000);
        Message got = dad.got.get(dad.got.size() - 1);
        // The body is JSON, so the check looks for the message field and the sender's nick; the
        // body doubles as the failure message so a mismatch shows it.
        assertTrue(got.getBody(), got.getBody().contains("\"message\":\"今天去公园\"") && got.getBody().contains("妈妈"));

        // dad answers: a bubble on the left with his name
        dad.say(2, "爸爸", "好的", 0, "");
        AppRule.waitUntil(() -> list.getAdapter().getItemCount() == 5, 5000);
        assertEquals("爸爸", text(last(list), R.id.tv_nick));
        assertEquals("好的", text(last(list), R.id.tv_chat_content));
        // Re-lays out the whole window before drawing, because the rows read above were laid out
        // one by one.
        shot(chat, "family-chat");
        // a message the server kept while the phone was away comes later, stamped to the millisecond
        Message late = dad.message(2, "爸爸", "路上堵车", 0, "");
        late.setDelay(true);
        late.setStamp("2024-05-01T08:00:00.123Z");
        ChatManager.INSTANCE.parseMessage(late);
        AppRule.waitUntil(() -> "路上堵车".equals(text(last(list), R.id.tv_chat_content)), 5000);

        // a fresh start loads the same talk from the history, with the family notices
        chat.finish();
        // Resetting ChatManager drops the in-memory talk, so the reopened chat has to rebuild it
        // from the server history.
        ChatManager.INSTANCE.reset();
        // Five rows: the divider, two join notices, the sent text and dad's reply; the delayed
        // message went to ChatManager directly, not through IM, and the count leaves no row for
        // it.
        RecyclerView again = openChat(5).findViewById(R.id.recycler_view);
        assertEquals("爸爸加入了家庭", text(row(again, 2), R.id.tv_chat_time));
        assertEquals("今天去公园", text(row(again, 3), R.id.tv_chat_content));
        // A message loaded from the history shows no sending or failed state.
        assertEquals(View.GONE, row(again, 3).findViewById(R.id.fl_send_state).getVisibility());
        assertEquals("好的", text(row(again, 4), R.id.tv_chat_content));
        // Closes dad's IM connection so it does not linger into later tests.
        dad.close();
    }

    @Test
    public void withoutReceiptTheMessageFailsAndCanBeSentAgain() throws Exception {
        String robotId = signIn("13800120013");
        Member dad = new Member(robotId, "13800120014", "爸爸");
        Activity chat = openChat(3);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // the phone's connection dies without a word: the app still takes itself for online
        XMPPUtils.getConnection().close();
        send(chat, "在吗");
        View sending = last(list);
        assertEquals(View.VISIBLE, sending.findViewById(R.id.pb_send_state).getVisibility());
        // ten seconds without a receipt: failed, with the retry mark
        AppRule.waitUntil(() -> last(list).findViewById(R.id.iv_send_state).getVisibility() == View.VISIBLE, 13000);
        assertEquals(View.GONE, last(list).findViewById(R.id.pb_send_state).getVisibility());
        assertTrue(dad.got.isEmpty());

        // back online, the retry mark sends it again
        XMPPUtils.reconnect();
        // Waits for the connection and the app's IM flag together, so the retry does not fire
        // before the app is logged in again.
        AppRule.waitUntil(() -> XMPPUtils.getConnection().isConnected() && MyApplication.Companion.getConnectedIm(), 5000);
        last(list).findViewById(R.id.fl_send_state).performClick();
        AppRule.waitUntil(() -> last(list).findViewById(R.id.fl_send_state).getVisibility() == View.GONE, 5000);
        AppRule.waitUntil(() -> !dad.got.isEmpty(), 5000);
        // Still four rows: the retry reuses the failed bubble instead of adding one.
        assertEquals(4, list.getAdapter().getItemCount());
        dad.close();
    }

    @Test
    public void olderHistoryLoadsOnScrollingUpAfterAFailedTry() throws Exception {
        // dad said 25 things before I open the app
        String robotId = AppRule.backend().robotFor("13800120271", "妈妈");
        Member dad = new Member(robotId, "13800120272", "爸爸");
        for (int i = 0; i < 25; i++) dad.say(2, "爸爸", "第" + i + "句", 0, "");
        AppRule.waitUntil(() -> StandIns.im.history(dad.groupId).size() >= 25, 5000);
        AppRule.follow(AppRule.signIn("13800120271"), 5000);
        AppRule.waitUntil(() -> robotId.equals(SPEngine.INSTANCE.getRobotInfo().getRobotId()), 8000);
        waitForIm();
        // -1 skips openChat's exact row wait; the first page is only required to reach 20 rows.
        RecyclerView list = openChat(-1).findViewById(R.id.recycler_view);
        AppRule.waitUntil(() -> list.getAdapter().getItemCount() >= 20, 5000);
        int firstPage = list.getAdapter().getItemCount();
        // The first scroll-up hits a failing history call; after the failure is cleared, a second
        // scroll must still fetch the older page.
        AppRule.backend().failing("robot-family/message/history");
        scrollUp(list);
        AppRule.settle();
        AppRule.backend().failing(null);
        scrollUp(list);
        AppRule.waitUntil(() -> list.getAdapter().getItemCount() > firstPage, 5000);
        dad.close();
    }

    /** Scrolls the list, laid out shorter than its rows, to the bottom and then up to the top. */
    private static void scrollUp(RecyclerView list) {
        // Fixed 1080x1200 bounds give the list a real size smaller than its content; the oversized
        // scrolls clamp, reaching the bottom first and then the very top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        list.scrollBy(0, 100_000);
        list.scrollBy(0, -100_000);
        AppRule.idle();
    }

    @Test
    public void robotOfflineShowsTheBanner() {
        String robotId = signIn("13800120015");
        Activity chat = openChat(2);
        // The tip view is absent until the banner is shown.
        assertEquals(null, chat.findViewById(R.id.tv_top_tip));
        // Status "0" makes the banner appear and "1" hides it again.
        AppRule.backend().status(robotId, 7, "0");
        AppRule.waitUntil(() -> chat.findViewById(R.id.tv_top_tip) != null, 5000);
        assertEquals("机器人目前不在线，消息在机器人在线后推送", text(chat, R.id.tv_top_tip));
        AppRule.backend().status(robotId, 7, "1");
        // Once inflated, the tip stays findable, so hiding is checked on the view_stub container.
        AppRule.waitUntil(() -> chat.findViewById(R.id.view_stub).getVisibility() == View.GONE, 5000);
    }

    @Test
    public void blankAndEmojiTextsAreRefused() {
        signIn("13800120016");
        Activity chat = openChat(2);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        send(chat, "   ");
        awaitToast("不能发送空白消息");
        // A surrogate pair, that is an emoji, after a plain character.
        send(chat, "好\uD83D\uDE00");
        awaitToast("禁止输入表情符号");
        // Still the two history rows: neither refused text was added.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
