/*
 * Covers the side branches of the family features. A user without a robot is sent to the robot
 * list and kept on the first tab. The group row's preview is checked for voice, join notices and
 * the user's own text. Other tests cover a send while the IM link is down, recording without
 * microphone permission, a member who is not the admin, a blank relation, and forwarding an invite
 * without WeChat.
 */
package com.dralevo.robot.family;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.MyApplication;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.family.RecordDialog;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.widget.NumberView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.family.Family.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the family jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRulesTest {
    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void familyTabWithoutRobotOpensTheRobotList() {
        // Signs in through AppRule rather than the Family helper, which returns a robot id, so no
        // robot is set up for this user.
        AppRule.signIn("13800120041");
        MainActivity main = (MainActivity) AppRule.start(new Intent(AppRule.app(), MainActivity.class));
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        assertEquals(RobotListActivity.class.getName(), waitNext(main).getComponent().getClassName());
        // The tab switch is refused, so the host stays on tab 0.
        assertEquals(0, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void groupRowSummarisesVoiceAndNotices() throws Exception {
        String robotId = signIn("13800120042");
        Member dad = new Member(robotId, "13800120043", "爸爸");
        familyTab();
        RecyclerView list = familyList();
        row(list, 0);
        // A voice message carries no text, so the row falls back to a generic line after the
        // sender's name.
        dad.say(1, "爸爸", "", 3, "http://127.0.0.1/audio/x.mp3");
        AppRule.waitUntil(() -> text(row(list, 0), R.id.tv_content).equals("爸爸 发送一条消息"), 5000);
        // a notice changes the line but is no unread message
        new Member(robotId, "13800120044", "奶奶").close();
        AppRule.waitUntil(() -> text(row(list, 0), R.id.tv_content).equals("奶奶加入了家庭"), 5000);
        // The count is still 1 because only the voice message counts as unread.
        assertEquals(1, ((NumberView) row(list, 0).findViewById(R.id.nv_unread)).getNumber());
        // my own words go without my name
        row(list, 0).performClick();
        ChatTest.send(AppRule.start(waitNext(main)), "我到家了");
        AppRule.waitUntil(() -> text(row(list, 0), R.id.tv_content).equals("我到家了"), 5000);
        dad.close();
    }

    @Test
    public void sendingWhileImIsDownFailsAtOnceAndSignsInAgain() {
        signIn("13800120045");
        Activity chat = openChat(2);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Forces the IM connection flag off before sending.
        MyApplication.Companion.setConnectedIm(false);
        ChatTest.send(chat, "在吗");
        // The failure mark on the last bubble is checked with no wait, so it must already be set
        // by the time the send call returns.
        assertEquals(View.VISIBLE, last(list).findViewById(R.id.iv_send_state).getVisibility());
        // The flag going back to true shows that the app signed in to IM again.
        AppRule.waitUntil(MyApplication.Companion::getConnectedIm, 5000);
    }

    @Test
    public void recordingNeedsTheMicrophone() {
        signIn("13800120046");
        // Permission is denied before the chat opens, so the denial is already in place on the
        // first press of the record button.
        shadowOf(AppRule.app()).denyPermissions("android.permission.RECORD_AUDIO");
        Activity chat = openChat(2);
        chat.findViewById(R.id.iv_input_type).performClick();
        VoiceTest.touch(chat.findViewById(R.id.tv_record), MotionEvent.ACTION_DOWN, 10);
        awaitToast("录音失败，请开启文件读写权限");
        assertFalse(ShadowDialog.getLatestDialog() instanceof RecordDialog);
    }

    @Test
    public void membersWhoAreNotAdminCannotEditOrRemove() throws Exception {
        // The family is made with mom first, and dad is added to it by memberFor; the test then
        // signs in as dad.
        String robotId = AppRule.backend().robotFor("13800120047", "妈妈");
        AppRule.backend().memberFor(robotId, "13800120048", "爸爸");
        // Signs in as the second member, not the first, and follows to the screen that sign-in
        // leads to.
        AppRule.follow(AppRule.signIn("13800120048"), 5000);
        // Waits for the stored robot info to switch to this robot, which happens after sign-in
        // returns.
        AppRule.waitUntil(() -> robotId.equals(SPEngine.INSTANCE.getRobotInfo().getRobotId()), 5000);
        Activity group = FamilyInfoTest.groupInfo();
        assertEquals(View.GONE, group.findViewById(R.id.ctl_but).getVisibility());
        assertEquals("我的宝宝", text(group, R.id.tv_baby_name));

        group.findViewById(R.id.babyLayout).performClick();
        Activity baby = AppRule.start(waitNext(group));
        baby.findViewById(R.id.tv_name_info).performClick();
        // For a non-admin, tapping the name row opens no editor.
        assertNull(shadowOf(baby).getNextStartedActivity());

        // The first member listed is mom, and her page shows no remove button to this user.
        Activity mom = FamilyInfoTest.member(group, 0);
        assertEquals(View.GONE, mom.findViewById(R.id.tv_exit_family).getVisibility());
    }

    @Test
    public void emptyRelationIsRefusedAndWeChatIsNeededToForward() throws Exception {
        signIn("13800120049");
        Activity group = FamilyInfoTest.groupInfo();
        Activity me = FamilyInfoTest.member(group, 0);
        me.findViewById(R.id.tv_relation).performClick();
        Activity edit = AppRule.start(waitNext(me));
        ((TextView) edit.findViewById(R.id.mEditText)).setText("  ");
        edit.findViewById(R.id.tv_right_text).performClick();
        awaitToast("缺少参数 call_name");
        assertTrue(!edit.isFinishing());
        me.finish();

        group.findViewById(R.id.tv_invite).performClick();
        Activity invite = AppRule.start(waitNext(group));
        invite.findViewById(R.id.tv_but).performClick();
        // waitDialog waits for the dialog that shows this robot's invite code, and tapping OK
        // forwards it.
        FamilyInfoTest.waitDialog(AppRule.backend().inviteCode(SPEngine.INSTANCE.getRobotInfo().getRobotId()))
                .findViewById(R.id.dialog_text_ok).performClick();
        // The Robolectric package manager has no WeChat installed, so forwarding stops at this
        // toast.
        awaitToast(AppRule.app().getString(R.string.install_wx_first));
    }
}
