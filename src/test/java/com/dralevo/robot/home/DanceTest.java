package com.dralevo.robot.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.dance.DancePanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H5 the control centre: the moves held on the pad, dancing and stopping. */
@RunWith(RobolectricTestRunner.class)
public class DanceTest {
    @Before
    public void setUp() {
        reset();
    }

    /** What the robot did, as its stand-in saw it. */
    private static List<String> done(String robotId) {
        // Keeps only this robot's entries and strips the "<id> " prefix, so "<id> move 3" reads
        // "move 3". Copying under the list's own monitor stops any writer that locks the same list
        // from changing it during the loop.
        List<String> mine = new ArrayList<>();
        synchronized (StandIns.robot.actions) {
            for (String a : StandIns.robot.actions) if (a.startsWith(robotId + " ")) mine.add(a.substring(robotId.length() + 1));
        }
        return mine;
    }

    /** The finger goes down on the pad at (dx, dy) radii from its centre (down), or lifts there. */
    private static void touch(View pad, float dx, float dy, boolean down) {
        // r is half the shorter side, and points are placed around (r, r). On a 200×200 pad, dx 0
        // and dy -0.55 give (100, 45), which is above the centre.
        float r = Math.min(pad.getWidth(), pad.getHeight()) / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t,
                down ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP, r + dx * r, r + dy * r, 0));
        AppRule.idle();
    }

    private static void press(View pad, float dx, float dy) {
        touch(pad, dx, dy, true);
        touch(pad, dx, dy, false);
    }

    private static void later(int seconds) {
        // Moves the main looper's clock forward and runs anything posted with a delay that falls
        // due, which is what fires the timed repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void padDrivesTheRobotAndItDances() throws Exception {
        String robotId = signInWithRobot("13800110051");
        Activity panel = AppRule.start(new Intent(AppRule.app(), DancePanelActivity.class));
        assertEquals("小伙伴", text(panel, R.id.tv_center_text));
        // The panel is started directly. With the robot online, the offline banner stays hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.top_tip).getVisibility());
        View pad = panel.findViewById(R.id.dance_panel);

        // forward, held: sent again every 2 s until the finger lifts
        touch(pad, 0, -0.55f, true);
        AppRule.waitUntil(() -> done(robotId).size() == 1, 5000);
        // The first send goes out as soon as the finger is down. This 2 s step is what brings the
        // second send.
        later(2);
        AppRule.waitUntil(() -> done(robotId).size() == 2, 5000);
        touch(pad, 0, -0.55f, false);
        // Five seconds of looper time plus half a second of real time give any repeat that is
        // still scheduled or already sent room to reach the log before the exact two-entry check.
        later(5);
        Thread.sleep(500);
        assertEquals(List.of("move 3", "move 3"), done(robotId));

        press(pad, -0.55f, 0);
        AppRule.waitUntil(() -> done(robotId).size() == 3, 5000);
        press(pad, 0.55f, 0);
        AppRule.waitUntil(() -> done(robotId).size() == 4, 5000);
        press(pad, 0, 0.55f);
        AppRule.waitUntil(() -> done(robotId).size() == 5, 5000);
        click(panel, R.id.tv_dance);
        AppRule.waitUntil(() -> done(robotId).size() == 6, 5000);
        click(panel, R.id.tv_stop_dance);
        AppRule.waitUntil(() -> done(robotId).size() == 7, 5000);
        // Entries 3 to 7 in order: the left, right and downward presses, then the dance button,
        // then the stop button, which sends move 0.
        assertEquals(List.of("move 1", "move 2", "move 4", "dance ROBOT_DANCE_BASIC_ONE", "move 0"),
                done(robotId).subList(2, 7));

        // held while the robot goes offline: lifting the finger still stops the repeats
        touch(pad, 0, -0.55f, true);
        AppRule.waitUntil(() -> done(robotId).size() == 8, 5000);
        // The status push is followed by a wait until the stored robot info reads offline, so the
        // lift below only happens once the app knows.
        AppRule.backend().status(robotId, 7, "0");
        AppRule.waitUntil(() -> !com.dralevo.robot.util.SPEngine.INSTANCE.getRobotInfo().getDeviceOnline(), 5000);
        touch(pad, 0, -0.55f, false);
        awaitToast(str(R.string.robots_offline));
        later(5);
        AppRule.settle();
        // The count is still eight: the lift while offline shows the toast, sends no stop and lets
        // no held repeat run on.
        assertEquals(8, done(robotId).size());
    }
}
