package com.dralevo.robot.home;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.bindDevice.InputInviteActivity;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.bindDevice.SelectNetActivity;
import com.dralevo.robot.ui.bindDevice.SetRelationActivity;
import com.dralevo.robot.ui.dance.DancePanelActivity;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.SPEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.StandIns;
import standin.backend.BackendServer;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the home, robot and binding jobs rest on: what an offline robot allows, the checks on what the user types. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void anOfflineRobotIsNotDrivenButLedToWifi() {
        String robotId = signInWithRobot("13800110061");
        BackendServer.Robot robot = AppRule.backend().robot(robotId);
        // Set before home opens, so the first load already shows the robot offline.
        robot.online = 0;
        Activity home = AppRule.start(new Intent(AppRule.app(), MainActivity.class));
        AppRule.waitUntil(() -> str(R.string.off_line).equals(text(home, R.id.tv_state)), 5000);

        // the light tile only says the robot is offline
        row(home.findViewById(R.id.function_recyclerView), 5).performClick();
        awaitToast(str(R.string.robots_offline));
        // the name opens the robot list, "connect" the Wi-Fi steps for this robot
        click(home, R.id.tv_nick);
        assertEquals(RobotListActivity.class.getName(), waitNext(home).getComponent().getClassName());
        click(home, R.id.image_link);
        assertEquals(SelectNetActivity.class.getName(), waitNext(home).getComponent().getClassName());
        // The connect link also sets robotConnectNet in the stored robot info.
        assertTrue(SPEngine.INSTANCE.getRobotInfo().getRobotConnectNet());

        // the control centre: a banner to the Wi-Fi steps, and no moves
        Activity panel = AppRule.start(new Intent(AppRule.app(), DancePanelActivity.class));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.top_tip).getVisibility());
        View pad = panel.findViewById(R.id.dance_panel);
        // (r, 0.45r) is the same forward point that DanceTest reaches with dy -0.55; on a 200×200
        // pad it is (100, 45).
        float r = Math.min(pad.getWidth(), pad.getHeight()) / 2f;
        drag(pad, r, r * 0.45f, r, r * 0.45f, true);
        awaitToast(str(R.string.robots_offline));
        click(panel, R.id.top_tip);
        assertEquals(SelectNetActivity.class.getName(), waitNext(panel).getComponent().getClassName());
        assertEquals(0, robot.light);
        for (String a : StandIns.robot.actions) assertFalse(a.startsWith(robotId));
    }

    @Test
    public void wifiStepsCheckThePhonesWifiAndTheFields() {
        Activity list = signIn("13800110062");
        click(list, R.id.tv_add_robot);
        Activity net = follow(list, SelectNetActivity.class);
        type(net, R.id.et_wifi_name, "HomeNet");
        type(net, R.id.et_wifi_pwd, "secret88");
        // Before any Wi-Fi is set up the phone has no connection, so connecting is refused even
        // with both fields filled.
        click(net, R.id.tv_go_connect);
        awaitToast("手机没有连接wifi，请先连接wifi");

        // 5180 MHz is in the 5 GHz band, and it is what makes AirKiss refuse below.
        onWifi("Office5G", 5180);
        ScanResult scan = new ScanResult();
        scan.SSID = "Garden";
        shadowOf((WifiManager) AppRule.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(scan));
        // Scan results and location permissions are set before the change button is tapped, and
        // the button lists the scanned networks in a dialog.
        shadowOf(AppRule.app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        click(net, R.id.tv_change);
        RecyclerView networks = dialog().findViewById(R.id.mRecyclerView);
        assertEquals("Garden", text(row(networks, 0), R.id.tv_wifi_ssid));
        row(networks, 0).performClick();
        assertEquals("Garden", text(net, R.id.et_wifi_name));
        // A single space counts as no password: the toast shows and no screen starts.
        type(net, R.id.et_wifi_pwd, " ");
        click(net, R.id.tv_go_connect);
        awaitToast("请先输入新的wifi信息");
        assertNull(next(net));

        // AirKiss needs 2.4 GHz
        Activity type = connectType(net, "secret88");
        // The real password has passed the field check and the power and pairing steps. Only the
        // band set earlier stops AirKiss here.
        click(type, R.id.con_airkiss);
        awaitToast("当前手机连接wifi不支持该功能");
        assertNull(next(type));
    }

    @Test
    public void joiningChecksTheCodeAndTheRelation() {
        String robotId = AppRule.backend().robotFor("13800110063", "爸爸");
        Activity list = signIn("13800110064");
        click(list, R.id.tv_invite_code);
        Activity invite = follow(list, InputInviteActivity.class);
        // Seven digits keep the finish button disabled, and eight enable it.
        type(invite, R.id.et_invite_code, "1234567");
        assertFalse(invite.findViewById(R.id.tv_finish).isEnabled());
        // Picks an eight-digit code that is sure to differ from the robot's real one, so the
        // backend rejects it.
        type(invite, R.id.et_invite_code, "00000000".equals(AppRule.backend().inviteCode(robotId)) ? "00000001" : "00000000");
        assertTrue(invite.findViewById(R.id.tv_finish).isEnabled());
        click(invite, R.id.tv_finish);
        awaitToast("邀请码无效");
        assertNull(next(invite));

        type(invite, R.id.et_invite_code, AppRule.backend().inviteCode(robotId));
        click(invite, R.id.tv_finish);
        Activity relation = follow(invite, SetRelationActivity.class);
        // Next stays disabled while the relation is empty.
        assertFalse(relation.findViewById(R.id.tv_next).isEnabled());
        // A relation with an escaped character appended is refused by its toast, and no screen
        // follows.
        type(relation, R.id.et_input, "妈\uD83D\uDE00");
        click(relation, R.id.tv_next);
        awaitToast("不能输入表情");
        assertNull(next(relation));
    }
}
