/*
 * Tests for the family group's info screens drive the chain chat, then group info (groupInfo),
 * then a member's info (member); each screen is started with AppRule.start from the intent the
 * previous one fired. Results from the name editor are handed back by hand with receiveResult, and
 * outcomes are checked both on screen and in the backend's records through AppRule.backend().
 * Failure cases make named backend paths fail, then check the toasts and that the screens stay
 * put. waitDialog polls for the latest dialog with a given title, because dialogs open after
 * asynchronous calls.
 */
package com.dralevo.robot.family;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.family.memberInfo.BabyInfoActivity;
import com.dralevo.robot.ui.family.memberInfo.EditNameActivity;
import com.dralevo.robot.ui.family.memberInfo.InviteFamilyActivity;
import com.dralevo.robot.ui.family.memberInfo.MemberInfoActivity;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.util.SPEngine;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.family.Family.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F4 the family group's info: members, invite, baby info, a member's info, leaving, being removed. */
@RunWith(RobolectricTestRunner.class)
public class FamilyInfoTest {
    @Before
    public void setUp() {
        // reset must come first because SPEngine, the IM flag and ChatManager keep their state
        // across tests in the JVM.
        reset();
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void groupInfoListsMembersAndHandsOutTheInviteCode() throws Exception {
        String robotId = signIn("13800120031");
        // Closed at once: only dad's membership on the backend is needed, not his IM client.
        new Member(robotId, "13800120032", "爸爸").close();
        Activity group = groupInfo();
        // Two members, the signed-in user and dad; only the first row carries the manager mark.
        assertEquals("群成员(2)", text(group, R.id.tv_group_count));
        RecyclerView members = group.findViewById(R.id.rv_member);
        assertEquals("妈妈", text(row(members, 0), R.id.tv_role_name));
        assertEquals(View.VISIBLE, row(members, 0).findViewById(R.id.iv_manager).getVisibility());
        assertEquals("爸爸", text(row(members, 1), R.id.tv_role_name));
        assertEquals(View.GONE, row(members, 1).findViewById(R.id.iv_manager).getVisibility());
        assertEquals(View.VISIBLE, group.findViewById(R.id.ctl_but).getVisibility());
        // No baby name is set yet, so the placeholder shows.
        assertEquals("点击编辑", text(group, R.id.tv_baby_name));
        shot(group, "family-group");

        group.findViewById(R.id.tv_invite).performClick();
        Activity invite = AppRule.start(waitNext(group));
        assertTrue(invite instanceof InviteFamilyActivity);
        invite.findViewById(R.id.tv_but).performClick();
        // The code is read from the backend to match the dialog title and the clipboard.
        String code = AppRule.backend().inviteCode(robotId);
        Dialog dialog = waitDialog(code);
        // The dialog's cancel button copies the code, as the clipboard check shows.
        dialog.findViewById(R.id.tv_cancel).performClick();
        ClipboardManager clip = (ClipboardManager) AppRule.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        awaitToast("复制成功");

        // forwarded in WeChat: the card the app hands to WeChat carries the code
        installWeChat();
        invite.findViewById(R.id.tv_but).performClick();
        waitDialog(code).findViewById(R.id.dialog_text_ok).performClick();
        Intent card;
        // Drains the started intents until one targets the WeChat package, skipping the screens
        // started earlier in the test.
        do {
            card = shadowOf(AppRule.app()).getNextStartedActivity();
        } while (card.getComponent() == null || !"com.tencent.mm".equals(card.getComponent().getPackageName()));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Rebuilds the SDK request from the intent extras to read its message and scene.
        req.fromBundle(card.getExtras());
        assertEquals(code, req.message.description);
        // the mini program's page, with the code once (WeChat's SDK sends it alongside a web page for older WeChats)
        assertEquals("pages/invite/index?code=" + code, card.getExtras().getString("_wxminiprogram_path"));
        // WXSceneSession sends the card to a chat session.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void babyInfoEditsKeepEachOther() throws Exception {
        String robotId = signIn("13800120033");
        BackendServer.Robot robot = AppRule.backend().robot(robotId);
        Activity group = groupInfo();
        group.findViewById(R.id.babyLayout).performClick();
        Activity baby = AppRule.start(waitNext(group));
        assertTrue(baby instanceof BabyInfoActivity);

        // name
        baby.findViewById(R.id.tv_name_info).performClick();
        // The asking intent is kept because receiveResult matches it to the request the baby
        // screen made.
        Intent asked = waitNext(baby);
        Activity edit = AppRule.start(asked);
        assertTrue(edit instanceof EditNameActivity);
        ((TextView) edit.findViewById(R.id.mEditText)).setText("小宝");
        edit.findViewById(R.id.tv_right_text).performClick();
        AppRule.waitUntil(edit::isFinishing, 5000);
        // Robolectric does not return a finished activity's result by itself, so it is delivered
        // here.
        shadowOf(baby).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("小宝", text(baby, R.id.tv_baby_name));
        // robot is the backend's record, so this checks the saved value, not only the screen.
        assertEquals("小宝", robot.babyName);

        // gender: a girl, and the new name stays
        baby.findViewById(R.id.tv_gender_info).performClick();
        // Option 1 is stored as gender "2" and shown as a girl.
        pick(1);
        AppRule.waitUntil(() -> "2".equals(robot.babyGender), 5000);
        assertEquals("女孩", text(baby, R.id.tv_baby_gender));
        // Each edit must keep the fields saved by the earlier ones.
        assertEquals("小宝", robot.babyName);

        // birthday: shown and kept as a date, with the name and gender
        baby.findViewById(R.id.tv_birthday_info).performClick();
        // The wheels take the values as given; year 2018, month 1, day 1 are stored as 2018-01-01.
        chooseDate(2018, 1, 1);
        AppRule.waitUntil(() -> "2018-01-01".equals(robot.babyBirthday), 5000);
        assertEquals("2018-01-01", text(baby, R.id.tv_baby_birthday));
        assertEquals("2", robot.babyGender);
        assertEquals("小宝", robot.babyName);
    }

    @Test
    public void memberInfoEditsMyRelationRemovesAMemberAndHandsOverOnLeaving() throws Exception {
        String robotId = signIn("13800120034");
        Member dad = new Member(robotId, "13800120035", "爸爸");
        Member grandma = new Member(robotId, "13800120036", "奶奶");
        Activity group = groupInfo();
        RecyclerView members = group.findViewById(R.id.rv_member);

        // my relation to the baby
        Activity me = member(group, 0);
        // Row 0 is the signed-in user, whose button offers to leave.
        assertEquals("退出家庭圈", text(me, R.id.tv_exit_family));
        me.findViewById(R.id.tv_relation).performClick();
        Intent asked = waitNext(me);
        Activity edit = AppRule.start(asked);
        ((TextView) edit.findViewById(R.id.mEditText)).setText("妈咪");
        edit.findViewById(R.id.tv_right_text).performClick();
        AppRule.waitUntil(edit::isFinishing, 5000);
        shadowOf(me).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("妈咪", text(me, R.id.tv_named));
        me.finish();

        // as the admin I remove dad; his phone hears it
        Activity his = member(group, 1);
        // On another member's screen the admin gets a remove button instead.
        assertEquals("移除家庭圈", text(his, R.id.tv_exit_family));
        his.findViewById(R.id.tv_exit_family).performClick();
        waitDialog("移出家庭圈将解除该成员与机器人的绑定").findViewById(R.id.dialog_text_ok).performClick();
        AppRule.waitUntil(his::isFinishing, 5000);
        // The backend keeps the signed-in user and grandma, in that order.
        assertEquals(java.util.Arrays.asList(SPEngine.INSTANCE.getUserInfo().getImUserId(), grandma.imId),
                AppRule.backend().memberImIds(robotId));
        // Dad's client must get a notice that he was removed.
        AppRule.waitUntil(() -> dad.got.stream().anyMatch(m -> m.getBody().contains("爸爸被移出了家庭")), 5000);

        // leaving as the admin: grandma takes over, and the app goes back to the robot list
        group.finish();
        group = groupInfo();
        me = member(group, 0);
        me.findViewById(R.id.tv_exit_family).performClick();
        Dialog successors = ShadowDialog.getLatestDialog();
        // With dad gone, row 0 of the successor list is grandma, as the backend check below
        // confirms.
        row(successors.findViewById(R.id.rv), 0).performClick();
        waitDialog("退出家庭圈将解除你与机器人的绑定").findViewById(R.id.dialog_text_ok).performClick();
        Intent next = waitNext(me);
        assertEquals(RobotListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(java.util.Collections.singletonList(grandma.imId), AppRule.backend().memberImIds(robotId));
        // The app's current robot id is cleared to the empty string.
        assertEquals("", SPEngine.INSTANCE.getRobotInfo().getRobotId());
        assertTrue(group.isFinishing());
        dad.close();
        grandma.close();
    }

    @Test
    public void beingRemovedTakesMeBackToTheRobotList() throws Exception {
        // mom's robot; I am dad, a member
        String robotId = AppRule.backend().robotFor("13800120037", "妈妈");
        AppRule.backend().memberFor(robotId, "13800120038", "爸爸");
        AppRule.follow(AppRule.signIn("13800120038"), 5000);
        AppRule.waitUntil(() -> robotId.equals(SPEngine.INSTANCE.getRobotInfo().getRobotId()), 8000);
        waitForIm();
        Activity chat = openChat(3);

        // mom removes me on her phone
        String mom = token("13800120037");
        // Acts as mom through the backend with her token, removing the signed-in user's id from
        // the robot.
        call(mom, "POST", "robot-family/member/remove",
                "{\"remove_user_id\":\"" + SPEngine.INSTANCE.getUserInfo().getUserId() + "\",\"robot_id\":\"" + robotId + "\"}");
        AppRule.waitUntil(chat::isFinishing, 5000);
        // The home screen closes along with the chat, and the next screen is the robot list.
        assertTrue(main.isFinishing());
        assertEquals(RobotListActivity.class.getName(), waitNext(chat).getComponent().getClassName());
        assertEquals("", SPEngine.INSTANCE.getRobotInfo().getRobotId());
    }

    @Test
    public void onABrokenNetworkTheFamilyScreensSaySoAndStay() throws Exception {
        String robotId = signIn("13800120273");
        Member dad = new Member(robotId, "13800120274", "爸爸");
        Activity group = groupInfo();
        // the invite QR code fails: the page leaves loading, the invite code can still be had
        AppRule.backend().failing("robot-equipment/robot/code_url");
        group.findViewById(R.id.tv_invite).performClick();
        Activity invite = AppRule.start(waitNext(group));
        awaitToast(invite.getString(R.string.error_funtion));
        // The invite button stays visible after the QR code fails.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.tv_but).getVisibility());

        // the baby's gender and name fail
        AppRule.backend().failing("robot-family/robot/edit");
        group.findViewById(R.id.babyLayout).performClick();
        Activity baby = AppRule.start(waitNext(group));
        baby.findViewById(R.id.tv_gender_info).performClick();
        pick(1);
        awaitToast(baby.getString(R.string.network_error));
        // Clears the earlier toast so the next awaitToast cannot match it.
        ShadowToast.reset();
        baby.findViewById(R.id.tv_name_info).performClick();
        Activity edit = AppRule.start(waitNext(baby));
        ((TextView) edit.findViewById(R.id.mEditText)).setText("小宝");
        edit.findViewById(R.id.tv_right_text).performClick();
        awaitToast(baby.getString(R.string.network_error));
        // On failure the name editor stays open.
        assertFalse(edit.isFinishing());

        // handing the robot over to dad on leaving fails: I stay, and the app goes on
        AppRule.backend().failing("robot-family/member/remove");
        Activity me = member(group, 0);
        Throwable[] crash = {null};
        // Catches errors RxJava would otherwise pass to the default handler and end the app with;
        // the finally block restores the default so later tests are unaffected.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> crash[0] = e);   // what would end the app
        try {
            me.findViewById(R.id.tv_exit_family).performClick();
            row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), 0).performClick();
            waitDialog("退出家庭圈将解除你与机器人的绑定").findViewById(R.id.dialog_text_ok).performClick();
            AppRule.settle();
            assertNull(crash[0]);
        } finally {
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
        // The leave failed, so the screen stays and the robot stays bound.
        assertFalse(me.isFinishing());
        assertEquals(robotId, SPEngine.INSTANCE.getRobotInfo().getRobotId());
        dad.close();
    }

    /** The group info screen, opened from the chat's settings icon, with the members loaded. */
    static Activity groupInfo() {
        // -1 skips the chat's row count wait.
        Activity chat = openChat(-1);
        chat.findViewById(R.id.iv_chat_set).performClick();
        Activity group = AppRule.start(waitNext(chat));
        // The count label gets its prefix only once the members have loaded.
        AppRule.waitUntil(() -> text(group, R.id.tv_group_count).startsWith("群成员"), 5000);
        return group;
    }

    /** A member's info screen, opened from the group's grid, with the info loaded. */
    static Activity member(Activity group, int position) {
        row(group.findViewById(R.id.rv_member), position).performClick();
        Activity info = AppRule.start(waitNext(group));
        assertTrue(info instanceof MemberInfoActivity);
        // A non-empty relation label means the member's info has loaded.
        AppRule.waitUntil(() -> !text(info, R.id.tv_named).isEmpty(), 5000);
        return info;
    }

    static Dialog waitDialog(String message) {
        // A one-element array lets the lambda hand back the dialog it matched, so the caller gets
        // the same dialog the condition checked.
        Dialog[] d = new Dialog[1];
        AppRule.waitUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && message.equals(text(d[0].getWindow().getDecorView(), R.id.tv_dialog_title)), 5000);
        return d[0];
    }
}
