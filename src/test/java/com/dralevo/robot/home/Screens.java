package com.dralevo.robot.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.MyApplication;
import com.dralevo.robot.ui.bindDevice.OpenMatchNetActivity;
import com.dralevo.robot.ui.bindDevice.OpenPowerSupplyActivity;
import com.dralevo.robot.ui.bindDevice.SelectConnectTypeActivity;
import com.dralevo.robot.util.RobotInfo;
import com.dralevo.robot.util.SPEngine;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;


import static com.dralevo.robot.Views.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the home, robot and binding tests share: a clean start, reading and touching screens. */
final class Screens {
    private Screens() {
    }

    /** SPEngine's holders live for the whole test JVM: start each test logged out with no robot. */
    static void reset() {
        SPEngine.INSTANCE.clearUserInfo();
        SPEngine.INSTANCE.setLoginState(false);
        RobotInfo robot = SPEngine.INSTANCE.getRobotInfo();
        robot.setRobotConnectNet(false);
        robot.setPlayingStatus(false);
        robot.setPhotoUrl("");
        // the IM flag is static: a previous test's login would keep this one's from happening
        MyApplication.Companion.setConnectedIm(false);
    }

    /** Signs in (AppRule.signIn / signInWithRobot) and waits until the app is logged in to IM, where the robot answers. */
    static Activity signIn(String phone) {
        Activity next = AppRule.signIn(phone);
        AppRule.waitUntil(MyApplication.Companion::getConnectedIm, 5000);
        return next;
    }

    static String signInWithRobot(String phone) {
        String robotId = AppRule.signInWithRobot(phone);
        AppRule.waitUntil(MyApplication.Companion::getConnectedIm, 5000);
        return robotId;
    }

    /** The phone is on this Wi-Fi (SSID, frequency in MHz). */
    static void onWifi(String ssid, int mhz) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(mhz);
        shadowOf((WifiManager) AppRule.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) AppRule.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    static String str(int id) {
        return AppRule.app().getString(id);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRule.idle();
    }

    /** Follows the activity to the next screen it starts, which must be of this class. */
    static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent next = waitNext(from, 10_000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return AppRule.start(next);
    }

    /** From the Wi-Fi screen with this password through the power and pairing steps to the choice of the way. */
    static Activity connectType(Activity selectNet, String password) {
        type(selectNet, R.id.et_wifi_pwd, password);
        click(selectNet, R.id.tv_go_connect);
        Activity power = follow(selectNet, OpenPowerSupplyActivity.class);
        click(power, R.id.tv_next);
        Activity match = follow(power, OpenMatchNetActivity.class);
        click(match, R.id.tv_next);
        return follow(match, SelectConnectTypeActivity.class);
    }
    /** Signs a phone in at the backend by SMS code; its token. */
    /** The phone's user joins the robot's family by its invite code; the user's token. */
    static String joinByInvite(String phone, String robotId) {
        String token = token(phone);
        JsonObject r = call(token, "POST", "robot-equipment/bind/code_invite",
                "{\"code_invite\":\"" + AppRule.backend().inviteCode(robotId) + "\"}");
        assertEquals("0", r.get("code").getAsString());
        return token;
    }
}
