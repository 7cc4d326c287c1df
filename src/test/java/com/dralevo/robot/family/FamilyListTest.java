/*
 * Signs a user in with a robot, adds a second family member, and drives the Family tab under
 * Robolectric. It checks the group row's name and member count, then the preview, time and unread
 * badge after that member writes, and finally the chat that a tap on the row opens.
 */
package com.dralevo.robot.family;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.SessionInfo;
import com.dralevo.robot.ui.family.ChatActivity;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.widget.NumberView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.family.Family.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F1 the Family tab: the robot's family groups. */
@RunWith(RobolectricTestRunner.class)
public class FamilyListTest {
    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void familyTabListsTheGroupAndCountsNewMessages() throws Exception {
        String robotId = signIn("13800120001");
        Member dad = new Member(robotId, "13800120002", "爸爸");
        MainActivity main = familyTab();
        RecyclerView list = familyList();
        View row = row(list, 0);
        assertEquals(AppRule.backend().robot(robotId).name + "的家", text(row, R.id.tv_group_name));
        // The count covers the signed-in user and dad, the two members at this point.
        assertEquals("(2)", text(row, R.id.tv_member_count));

        // dad writes to the group: the row shows his words, the time and one unread message
        dad.say(2, "爸爸", "晚饭吃什么", 0, "");
        // The row is looked up afresh on every poll, because the adapter may rebind or replace the
        // view when the message lands. Another member's text is shown after their name and a
        // full-width colon.
        AppRule.waitUntil(() -> text(row(list, 0), R.id.tv_content).equals("爸爸：晚饭吃什么"), 5000);
        View now = row(list, 0);
        assertTrue(text(now, R.id.tv_time).startsWith("今天"));
        NumberView unread = now.findViewById(R.id.nv_unread);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals(1, unread.getNumber());
        shot(main, "family-list");

        // a tap opens the group's chat and clears the badge
        now.performClick();
        // The started intent is only inspected here and is not launched, so the chat screen never
        // runs in this test.
        Intent chat = waitNext(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The session id is the robot id with an "f" prefix, and it is passed under the
        // "common_key" extra.
        assertEquals("f" + robotId, ((SessionInfo) chat.getSerializableExtra("common_key")).getSessionId());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.nv_unread).getVisibility());
        dad.close();
    }
}
