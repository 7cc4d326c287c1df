package com.dralevo.robot.schedule;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.table.ScheduleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The course schedule jobs S1-S4: from the Home tile, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /** S1: the tile opens the week from today; a course sits in its hour row under each of its days. */
    @Test
    public void scheduleShowsCoursesInTheirCells() {
        Activity main = Screens.home("13800140001");
        AppRule.backend().addClass(Screens.robotId(), "103", 9, Screens.day(0) + "," + Screens.day(2));
        Activity schedule = Screens.tile(main, "课程表");
        assertTrue(schedule instanceof ScheduleActivity);
        RecyclerView cells = schedule.findViewById(R.id.rv_schedule);
        AppRule.waitUntil(() -> Screens.row(cells, "晚安小熊") != null, 5000);
        // hours 8..20 from the backend, 7 columns from today; 9:00 is the second row
        RecyclerView hours = schedule.findViewById(R.id.rv_time);
        assertEquals("9:00", Screens.texts(hours.getChildAt(1)).get(0));
        assertEquals(13 * 7, cells.getChildCount());
        for (int col = 0; col < 7; col++) {
            String shown = Screens.texts(cells.getChildAt(7 + col)).get(0);
            assertEquals("column " + col, col == 0 || col == 2 ? "晚安小熊" : "", shown);
        }
        assertEquals("", Screens.texts(cells.getChildAt(col(0, 8))).get(0));
        String[] names = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        assertEquals(names[Integer.parseInt(Screens.day(1))], ((TextView) schedule.findViewById(R.id.tv_title_1)).getText().toString());
    }

    private static int col(int col, int row) {
        return row * 7 + col;
    }
}
