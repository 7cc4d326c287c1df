package com.dralevo.robot.family;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.MyApplication;
import com.dralevo.robot.R;
import com.dralevo.robot.manager.ChatManager;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.SPEngine;
import com.google.gson.JsonObject;
import com.talrera.common.xmpp.core.UserAuthentication;
import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.packet.Message;

import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.dralevo.robot.Views.*;
import static org.robolectric.Shadows.shadowOf;

/** What the family tests share: a clean start, the Family tab, another member's phone, reading screens. */
final class Family {
    private Family() {
    }

    /**
     * SPEngine, the IM login flag and ChatManager live for the whole test JVM: start each test signed out, on a phone
     * where the microphone and storage were allowed.
     */
    static void reset() {
        // replies still on their way to an earlier test's screens land now, not in this test
        long settled = System.currentTimeMillis() + 300;
        AppRule.waitUntil(() -> System.currentTimeMillis() >= settled, 1000);
        shadowOf(AppRule.app()).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        SPEngine.INSTANCE.clearUserInfo();
        SPEngine.INSTANCE.setLoginState(false);
        SPEngine.INSTANCE.getRobotInfo().clear();
        MyApplication.Companion.setConnectedIm(false);
        ChatManager.INSTANCE.reset();
    }

    /** Signs in with a robot bound (the app's current robot) and waits for IM; the robot id. */
    static String signIn(String phone) {
        String robotId = AppRule.signInWithRobot(phone);
        waitForIm();
        return robotId;
    }

    /** Waits until the app is on IM as the signed-in user (not as the user of an earlier test). */
    static void waitForIm() {
        String jid = SPEngine.INSTANCE.getUserInfo().getImUserId() + "@mk";
        AppRule.waitUntil(() -> MyApplication.Companion.getConnectedIm() && XMPPConnection.getUser() != null
                && jid.equals(XMPPConnection.getUser().getJid()), 8000);
    }

    /** Home as the last familyTab() opened it. */
    static MainActivity main;

    /** Home with the Family tab shown. */
    static MainActivity familyTab() {
        main = (MainActivity) AppRule.start(new Intent(AppRule.app(), MainActivity.class));
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(2).performClick();
        AppRule.idle();
        return main;
    }

    /** The group list on the Family tab. */
    static RecyclerView familyList() {
        Fragment family = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_tab_2));
        return family.getView().findViewById(R.id.recycler_view);
    }

    /** The group's chat, opened from its row on the Family tab, with the history loaded (n rows). */
    static Activity openChat(int rows) {
        familyTab();
        row(familyList(), 0).performClick();
        Activity chat = AppRule.start(waitNext(main));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        if (rows >= 0) AppRule.waitUntil(() -> list.getAdapter().getItemCount() == rows, 5000);
        return chat;
    }

    /** The last row of a list, laid out. */
    static View last(RecyclerView list) {
        return row(list, list.getAdapter().getItemCount() - 1);
    }

    /** Another member of the robot's family, on a phone of their own: a second IM client. */
    static final class Member {
        final String userId, imId, groupId;
        final List<Message> got = new CopyOnWriteArrayList<>();
        private final XMPPConnection im;

        Member(String robotId, String phone, String callName) throws Exception {
            String[] u = AppRule.backend().memberFor(robotId, phone, callName);
            userId = u[0];
            imId = u[1];
            groupId = AppRule.backend().robot(robotId).familyId;
            im = new XMPPConnection(new XMPPConnection.Listener() {
                @Override
                public void onMessage(Message message) {
                    got.add(message);
                }

                @Override
                public void onIQ(String id, String type, String payload, String error) {
                }

                @Override
                public void onClosed(boolean conflict) {
                }
            });
            im.login("127.0.0.1", StandIns.im.getPort(), u[1], u[2], UserAuthentication.LoginType.uid);
        }

        /** Sends a chat body (send_type 1, msg_type 2 text / 1 voice) to the group; its message id. */
        String say(int msgType, String nick, String text, long duration, String audioUrl) throws Exception {
            Message m = message(msgType, nick, text, duration, audioUrl);
            im.sendMessage(m);
            return m.getNewsId();
        }

        /** The chat message say sends to the group. */
        Message message(int msgType, String nick, String text, long duration, String audioUrl) {
            String id = UUID.randomUUID().toString().replace("-", "");
            JsonObject b = new JsonObject();
            b.addProperty("mid", id);
            b.addProperty("creator_id", imId);
            b.addProperty("creator_avatar_address", "");
            b.addProperty("creator_nick_name", nick);
            b.addProperty("send_time", System.currentTimeMillis());
            b.addProperty("send_type", 1);
            b.addProperty("msg_type", msgType);
            b.addProperty("audio_duration", duration);
            b.addProperty("audio_url", audioUrl);
            b.addProperty("message", text);
            Message m = new Message();
            m.setType(Message.Type.chat);
            m.setNewsId(id);
            m.setFrom(imId + "@mk");
            m.setTo("group.mk");
            m.setGroupId(groupId);
            m.setBody(b.toString());
            return m;
        }

        void close() {
            im.close();
        }
    }

    /** Picks row [position] of the latest bottom select dialog. */
    static void pick(int position) {
        row(ShadowDialog.getLatestDialog().findViewById(R.id.listView), position).performClick();
        AppRule.idle();
    }

    /** Sets the wheels (year, month, day) of the latest date picker and confirms. */
    static void chooseDate(int year, int month, int day) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> views = new ArrayList<>();
        collect(root, views);
        int wheel = 0;
        int[] values = {year, month, day};
        for (View v : views) if (v instanceof NumberPicker) ((NumberPicker) v).setValue(values[wheel++]);
        for (View v : views) if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        AppRule.idle();
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
    /** A call to the backend from another phone; the answer. */
    /** WeChat on this phone: a stand-in package signed with the certificate the WeChat SDK checks for. */
    static void installWeChat() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(AppRule.app().getPackageManager()).installPackage(wechat);
    }

    /** The screen laid out afresh (the rows read above were laid out by hand) and drawn to target/screens/NAME.png. */
    static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) v.forceLayout();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        AppRule.screenshot(activity, name);
    }
}
