package com.dralevo.robot.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.bindDevice.RobotInfoActivity;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.widget.TitleBar;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** H4 the robot list, switching, device information, unbinding and handing over the admin role. */
@RunWith(RobolectricTestRunner.class)
public class RobotTest {
    @Before
    public void setUp() {
        reset();
    }

    private static String code(String robotId) {
        // The list and info screens show the id from index 15 on, upper-cased: an id whose tail
        // from there is "ab12c" shows as "AB12C".
        return robotId.substring(15).toUpperCase();
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void listSwitchesTheRobotAndShowsItsInformation() {
        // Two robots are bound to the same phone, both under the default name that row 1 shows.
        String first = AppRule.backend().robotFor("13800110021", "爸爸");
        String second = AppRule.backend().robotFor("13800110021", "爸爸");
        Activity list = signIn("13800110021");
        RecyclerView rows = list.findViewById(R.id.mDeviceListRv);
        assertEquals(code(first), text(row(rows, 0), R.id.tv_model));
        assertEquals(code(second), text(row(rows, 1), R.id.tv_model));
        assertEquals("小伙伴", text(row(rows, 1), R.id.tv_device_name));

        row(rows, 1).performClick();
        follow(list, MainActivity.class);
        // Tapping a row makes that robot the current one in the stored RobotInfo, not only on
        // screen.
        assertEquals(second, SPEngine.INSTANCE.getRobotInfo().getRobotId());

        Activity again = AppRule.start(new Intent(AppRule.app(), RobotListActivity.class));
        RecyclerView marked = again.findViewById(R.id.mDeviceListRv);
        // A freshly opened list marks the current robot, row 1, and no other row.
        assertEquals(View.VISIBLE, row(marked, 1).findViewById(R.id.iv_isCurrent).getVisibility());
        assertEquals(View.GONE, row(marked, 0).findViewById(R.id.iv_isCurrent).getVisibility());

        // long press: the device information of that robot, with the code the list shows
        row(marked, 0).performLongClick();
        // The long press opens a dialog whose OK leads to the info screen for the pressed robot,
        // not the current one.
        dialog().findViewById(R.id.dialog_text_ok).performClick();
        Activity info = follow(again, RobotInfoActivity.class);
        AppRule.waitUntil(() -> code(first).equals(text(info, R.id.tv_code)), 5000);
        assertEquals("小伙伴智能科技", text(info, R.id.tv_company));
        assertEquals("400-800-1234", text(info, R.id.tv_phone));
    }

    @Test
    public void adminHandsOverBeforeLeaving() {
        String robotId = signInWithRobot("13800110022");
        // The second phone joins through the backend with the robot's invite code, so the
        // signed-in phone stays admin of a two-member family.
        String other = joinByInvite("13800110023", robotId);
        Activity home = AppRule.start(new Intent(AppRule.app(), MainActivity.class));
        AppRule.waitUntil(() -> str(R.string.on_line).equals(text(home, R.id.tv_state)), 5000);
        click(home, R.id.tv_nick);
        Activity info = follow(home, RobotInfoActivity.class);
        AppRule.waitUntil(() -> "小伙伴".equals(text(info, R.id.tv_robot_name)), 5000);

        // the admin picks the other member as the new admin and leaves
        click(info, R.id.tv_unbind);
        // The wait is on the dialog's list view, so the member rows exist before one is tapped.
        AppRule.waitUntil(() -> dialog() != null && dialog().findViewById(R.id.rv) != null, 5000);
        Dialog members = dialog();
        assertEquals(str(R.string.change_manager), ((android.widget.TextView) members.findViewById(R.id.tvDialogTitle)).getText().toString());
        // Picking the only other member hands over the admin role and unbinds in one step.
        row(members.findViewById(R.id.rv), 0).performClick();
        awaitToast("解绑成功");
        assertEquals(1, AppRule.backend().memberImIds(robotId).size());
        JsonObject family = call(other, "GET", "robot-family/member?robot_id=" + robotId, null).getAsJsonObject("res_data");
        // The remaining member, asking the backend with their own token, is now admin.
        assertTrue(family.get("is_admin").getAsBoolean());
    }

    @Test
    public void lastMemberUnbindsToTheBindPanel() {
        String own = signInWithRobot("13800110024");
        Activity home = AppRule.start(new Intent(AppRule.app(), MainActivity.class));
        AppRule.waitUntil(() -> str(R.string.on_line).equals(text(home, R.id.tv_state)), 5000);
        click(home, R.id.tv_nick);
        Activity info = follow(home, RobotInfoActivity.class);
        click(info, R.id.tv_unbind);
        // With no one to hand over to, unbind shows a plain confirm dialog.
        AppRule.waitUntil(() -> dialog() != null && dialog().findViewById(R.id.dialog_text_ok) != null, 5000);
        dialog().findViewById(R.id.dialog_text_ok).performClick();
        Activity empty = follow(info, RobotListActivity.class);
        // The backend family is empty and the stored robot id is cleared, so the app has no
        // current robot left.
        assertTrue(AppRule.backend().memberImIds(own).isEmpty());
        assertEquals("", SPEngine.INSTANCE.getRobotInfo().getRobotId());
        // The empty list shows its bind panel once loaded.
        AppRule.waitUntil(() -> empty.findViewById(R.id.rl_bind_robot).getVisibility() == View.VISIBLE, 5000);
        assertFalse(SPEngine.INSTANCE.getRobotInfo().getHasBindDevice());
    }

    @Test
    public void deviceInfoOfAnotherRobotActsOnThatRobot() {
        // admin of "own" (with one more member), a plain member of the current robot
        String own = AppRule.backend().robotFor("13800110025", "爸爸");
        AppRule.backend().memberFor(own, "13800110026", "妈妈");
        String current = AppRule.backend().robotFor("13800110027", "爷爷");
        AppRule.backend().memberFor(current, "13800110025", "爸爸");
        Activity list = signIn("13800110025");
        // Row 1 is the robot where the user is a plain member, and the assert below confirms it
        // became current.
        row(list.findViewById(R.id.mDeviceListRv), 1).performClick();
        follow(list, MainActivity.class);
        assertEquals(current, SPEngine.INSTANCE.getRobotInfo().getRobotId());

        // The info screen is opened for the other robot by passing its id as common_key.
        Activity info = AppRule.start(new Intent(AppRule.app(), RobotInfoActivity.class).putExtra("common_key", own));
        AppRule.waitUntil(() -> "小伙伴".equals(text(info, R.id.tv_robot_name)), 5000);
        click(info, R.id.mParentName);
        Activity editName = AppRule.start(waitNext(info));
        type(editName, R.id.mEditText, "团团");
        ((TitleBar) editName.findViewById(R.id.title_bar)).findViewById(R.id.tv_right_text).performClick();
        AppRule.waitUntil(editName::isFinishing, 5000);
        // Only the robot whose info screen is open is renamed. The current robot keeps its name.
        assertEquals("团团", AppRule.backend().robot(own).name);
        assertEquals("小伙伴", AppRule.backend().robot(current).name);

        click(info, R.id.tv_unbind);
        AppRule.waitUntil(() -> dialog() != null && dialog().findViewById(R.id.rv) != null, 5000);
        // Unbinding from own, which has another member, goes through the handover list. The
        // current robot's family keeps both its members.
        row(dialog().findViewById(R.id.rv), 0).performClick();
        awaitToast("解绑成功");
        assertEquals(1, AppRule.backend().memberImIds(own).size());
        assertEquals(2, AppRule.backend().memberImIds(current).size());
    }
}
