/*
 * Drives the course-schedule screens under Robolectric: each test signs in through Screens.home,
 * seeds or reads the robot's classes through AppRule.backend(), opens the 课程表 tile and taps
 * through the add, picker, detail and settings screens, then checks both the grid and the
 * backend's stored schedule strings. Screens.next builds each activity a screen starts, and
 * Screens.returnTo hands a finished child's result back, so these calls must follow the order in
 * which the app opens and closes screens. The grid is read as one flat RecyclerView with 7
 * children per hour row, through loaded and cell. Days are taken relative to today with
 * Screens.day, so the expectations hold on any weekday.
 */
package com.dralevo.robot.schedule;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.Views;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.table.AddCourseActivity;
import com.dralevo.robot.ui.table.CourseDetailActivity;
import com.dralevo.robot.ui.table.ScheduleActivity;
import com.dralevo.robot.ui.table.fragment.AlbumCollectionFragment;
import com.dralevo.robot.ui.table.fragment.SearchCourseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The course schedule jobs S1-S4: from the Home tile, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * Indexed by the app's day number (0 = Sunday), the same numbering Screens.day returns, so
     * DAYS[Integer.parseInt(Screens.day(n))] is the label of the day n days from today; for
     * example, day "3" gives 周三.
     */
    private static final String[] DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String TITLE = "晚安小熊"; // series 103

    @After
    public void tearDown() {
        AppRule.settle();
    }

    /** S1: the tile opens the week from today; a course sits in its hour row under each of its days. */
    @Test
    public void scheduleShowsCoursesInTheirCells() {
        Activity main = Screens.home("13800140001");
        // addClass takes the series id, the start hour and a comma-joined list of day numbers;
        // hour 9 lands in grid row 1 because the rows start at 8:00.
        AppRule.backend().addClass(Screens.robotId(), "103", 9, Screens.day(0) + "," + Screens.day(2));
        Activity schedule = Screens.tile(main, "课程表");
        assertTrue(schedule instanceof ScheduleActivity);
        RecyclerView cells = loaded(schedule, TITLE);
        // hours 8..20 from the backend, 7 columns from today; 9:00 is the second row
        RecyclerView hours = schedule.findViewById(R.id.rv_time);
        assertEquals("9:00", Screens.texts(hours.getChildAt(1)).get(0));
        // Hours 8 to 20 inclusive are 13 rows, so 13 * 7 = 91 cells; the count is of laid-out
        // children, so every row must be on screen.
        assertEquals(13 * 7, cells.getChildCount());
        for (int col = 0; col < 7; col++) {
            // Columns count from today, so columns 0 and 2 are day(0) and day(2), the two days
            // seeded above; every other column in the 9:00 row is empty.
            assertEquals("column " + col, col == 0 || col == 2 ? TITLE : "", cell(cells, 1, col));
        }
        // Row 8 is 16:00, an hour with no course, shown as an empty text.
        assertEquals("", cell(cells, 8, 0));
        // The second column header is tomorrow, so it shows the label for day(1).
        assertEquals(DAYS[Integer.parseInt(Screens.day(1))], Views.text(schedule, R.id.tv_title_1));
    }

    /** S2: an empty cell tapped twice, a course found by search, its days and duration set, saved; it shows in the week. */
    @Test
    public void addCourseFromAnEmptyCell() {
        Activity main = Screens.home("13800140002");
        Activity schedule = Screens.tile(main, "课程表");
        // Waiting for the hour label "10:00" only proves the grid has been bound, since this user
        // has no courses yet.
        RecyclerView cells = loaded(schedule, "10:00");
        // Child 2 * 7 + 1 = 15 is row 2 (10:00) in column 1 (tomorrow).
        cells.getChildAt(2 * 7 + 1).performClick(); // 10:00 tomorrow: marked
        cells.getChildAt(2 * 7 + 1).performClick(); // second tap opens the add screen
        Activity add = Screens.next(schedule);
        assertTrue(add instanceof AddCourseActivity);
        RecyclerView rows = add.findViewById(R.id.recycler_view);
        // The add screen's first row shows the tapped cell's one-hour range and its day label.
        assertEquals(Arrays.asList("10:00-11:00", DAYS[Integer.parseInt(Screens.day(1))]), Screens.texts(Screens.waitRow(rows, "10:00-11:00")));

        Screens.click(rows, "添加课程");
        Activity select = Screens.next(add);
        EditText search = select.findViewById(R.id.et_search);
        search.setText("晚安");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search results live in their own fragment inside the picker, so the list is looked
        // up by fragment class.
        RecyclerView found = page(select, SearchCourseFragment.class);
        // Tapping image_quit on a found row picks the course and finishes the picker; returnTo
        // then delivers that choice to the add screen.
        Screens.waitRow(found, TITLE).findViewById(R.id.image_quit).performClick();
        Screens.returnTo(add, select);
        assertEquals(TITLE, Views.text(add, R.id.tv_add_course));

        Screens.waitRow(rows, "10:00-11:00").performClick();
        Activity edit = Screens.next(add);
        Screens.click(edit.findViewById(R.id.tv_week), DAYS[Integer.parseInt(Screens.day(1))]);
        Activity loop = Screens.next(edit);
        // Adding day(3) makes the course repeat on tomorrow and on today + 3.
        Screens.click(loop.findViewById(R.id.recycler_view), DAYS[Integer.parseInt(Screens.day(3))]);
        loop.onBackPressed();
        Screens.returnTo(edit, loop);
        Screens.spin(edit.findViewById(R.id.wheel_select_duration), 1); // 60 -> 45 minutes
        assertEquals("10:00-10:45", Views.text(edit, R.id.tv_time));
        Screens.click(edit.findViewById(R.id.tv_save), "保存");
        Screens.returnTo(add, edit);
        // The stored entry lists its days in ascending order: on a Friday (5), day(1) is "6" and
        // day(3) is "1", so the expected text ends "1,6".
        List<String> days = Arrays.asList(Screens.day(1), Screens.day(3));
        Collections.sort(days);
        Screens.waitRow(rows, "10:00-10:45");

        Screens.click(rows, "保存");
        AppRule.waitUntil(add::isFinishing, 5000);
        // An entry reads series, start as hour:minute with the minute unpadded ("10:0"), length in
        // minutes, then days.
        assertEquals(Collections.singletonList("103 10:0 45 " + days.get(0) + "," + days.get(1)), AppRule.backend().schedule(Screens.robotId()));
        Screens.comeBack(schedule);
        // The grid reloads after coming back, which is asynchronous, so the test waits for row 2
        // (10:00) in column 3 (today + 3) to show the title.
        AppRule.waitUntil(() -> TITLE.equals(cell(cells, 2, 3)), 5000);
        assertEquals(TITLE, cell(cells, 2, 1));
        // Column 2 (today + 2) was never chosen, so it stays empty.
        assertEquals("", cell(cells, 2, 2));
    }

    /** S2 from the collection page: a collected series is chosen and saved at the tapped cell as it is. */
    @Test
    public void addCourseFromTheCollection() {
        // The helper leaves the picker already started; Screens.next below builds it.
        Activity add = pickCourseAtTenToday("13800140006");
        Activity select = Screens.next(add);
        Screens.waitRow(page(select, AlbumCollectionFragment.class), "英文儿歌").findViewById(R.id.image_quit).performClick();
        Screens.returnTo(add, select);
        assertEquals("英文儿歌", Views.text(add, R.id.tv_add_course));
        Screens.click((RecyclerView) add.findViewById(R.id.recycler_view), "保存");
        AppRule.waitUntil(add::isFinishing, 5000);
        // Nothing was changed on the add screen, so the entry keeps the tapped cell's defaults:
        // 10:00, 60 minutes, today only, with series 106 chosen.
        assertEquals(Collections.singletonList("106 10:0 60 " + Screens.day(0)), AppRule.backend().schedule(Screens.robotId()));
    }

    /** S2 through an album's detail: a row tapped in the picker opens the album, which is chosen there and comes back. */
    @Test
    public void chooseCourseFromItsAlbumDetail() {
        Activity add = pickCourseAtTenToday("13800139504");
        Activity select = Screens.next(add);
        // Tapping the row body rather than its image_quit button opens the album's detail screen
        // instead of choosing at once.
        Screens.waitRow(page(select, AlbumCollectionFragment.class), "英文儿歌").performClick();
        Activity detail = Screens.next(select);
        Screens.click(detail, "选择课程");
        // Results go back one level at a time: detail to picker first, then picker to the add
        // screen.
        Screens.returnTo(select, detail);
        Screens.returnTo(add, select);
        assertEquals("英文儿歌", Views.text(add, R.id.tv_add_course));
    }

    /** The collection page pulled down after its albums were uncollected elsewhere: it empties, its count says 0. */
    @Test
    public void collectionPageEmptiesOnRefresh() {
        Activity select = Screens.next(pickCourseAtTenToday("13800280002"));
        RecyclerView page = page(select, AlbumCollectionFragment.class);
        Screens.waitRow(page, "英文儿歌");
        // Changes the collection of series 106 straight through the backend with the stored token,
        // so the page on screen still lists it until it reloads.
        Views.call(com.dralevo.robot.util.SPEngine.INSTANCE.getUserInfo().getToken(), "PUT", "robot-course/collection", "{\"robot_id\":\""
                + Screens.robotId() + "\",\"collection_type\":\"1\",\"collection_id\":\"106\",\"collection_status\":\"1\"}");
        // The pull-down gesture goes to the list's parent view, not to the RecyclerView itself.
        Views.pullDown((android.view.View) page.getParent());
        AppRule.waitUntil(() -> page.getAdapter().getItemCount() == 0, 5000);
        // The count is read from the title two parents above the list, formatted through
        // R.string.my_alum with "0".
        assertEquals(select.getString(R.string.my_alum, "0"), Views.text((android.view.View) page.getParent().getParent(), R.id.tv_title));
    }

    /** S3: a course's detail from its cell: move one time, delete another, then quit the course. */
    @Test
    public void courseDetailEditsDeletesAndQuits() {
        Activity main = Screens.home("13800140003");
        AppRule.backend().addClass(Screens.robotId(), "103", 9, Screens.day(0));
        AppRule.backend().addClass(Screens.robotId(), "103", 15, Screens.day(1));
        Activity schedule = Screens.tile(main, "课程表");
        RecyclerView cells = loaded(schedule, TITLE);
        // Child 7 is row 1 (9:00) in column 0 (today), where the first seeded class sits.
        cells.getChildAt(7).performClick();
        Activity detail = Screens.next(schedule);
        assertTrue(detail instanceof CourseDetailActivity);
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        Screens.waitRow(rows, "15:00-16:00");
        assertEquals(TITLE, Views.text(detail, R.id.tv_course_title));
        assertEquals("0/4节", Views.text(detail, R.id.tv_play_count));

        Screens.waitRow(rows, "9:00-10:00").performClick();
        Activity edit = Screens.next(detail);
        Screens.spin(edit.findViewById(R.id.wheel_select_hour), 2); // 9 -> 11
        assertEquals("11:00-12:00", Views.text(edit, R.id.tv_time));
        Screens.click(edit.findViewById(R.id.tv_save), "保存");
        Screens.returnTo(detail, edit);
        Screens.waitRow(rows, "11:00-12:00");
        // Only the moved entry changes, from hour 9 to 11; the 15:00 class on day(1) stays as it
        // was.
        assertEquals(Arrays.asList("103 11:0 60 " + Screens.day(0), "103 15:0 60 " + Screens.day(1)), AppRule.backend().schedule(Screens.robotId()));

        Screens.waitRow(rows, "15:00-16:00").performClick();
        Activity edit2 = Screens.next(detail);
        Screens.click(edit2.findViewById(R.id.tv_quit), "删除该时间段");
        Screens.dialogButton("确定删除");
        Screens.returnTo(detail, edit2);
        assertNull(Screens.row(rows, "15:00-16:00"));
        // Deleting one time slot removes only that entry; the course keeps its other slot.
        assertEquals(1, AppRule.backend().schedule(Screens.robotId()).size());

        Screens.click(rows, "退出课表");
        Screens.dialogButton("确定退出");
        // Quitting the course removes its remaining entries and closes the detail screen.
        AppRule.waitUntil(detail::isFinishing, 5000);
        assertTrue(AppRule.backend().schedule(Screens.robotId()).isEmpty());
    }

    /** S4: settings from the schedule: switch it off, quit one course from the list, clear the rest. */
    @Test
    public void settingsSwitchListQuitAndClear() {
        Activity main = Screens.home("13800140004");
        AppRule.backend().addClass(Screens.robotId(), "101", 8, Screens.day(0));
        AppRule.backend().addClass(Screens.robotId(), "105", 12, Screens.day(2));
        Activity schedule = Screens.tile(main, "课程表");
        loaded(schedule, "拍手儿歌");
        Screens.click(schedule.findViewById(R.id.title_bar), "课表设置");
        Activity settings = Screens.next(schedule);
        settings.findViewById(R.id.mSwitchButton).performClick(); // it was on
        AppRule.waitUntil(() -> !AppRule.backend().scheduleOn(Screens.robotId()), 5000);
        // a switch the server did not take goes back, with the word; a list that did not load says so
        AppRule.settle();   // the reply to the first switch has landed
        // Each failing(...) below is paired with failing(null) before the next step that needs the
        // backend to answer normally.
        AppRule.backend().failing("robot-class/switch");
        settings.findViewById(R.id.mSwitchButton).performClick();
        Views.awaitToast("操作失败");
        AppRule.backend().failing(null);
        settings.findViewById(R.id.mSwitchButton).performClick(); // off -> on
        AppRule.waitUntil(() -> AppRule.backend().scheduleOn(Screens.robotId()), 5000);
        Views.awaitToast("操作成功");
        AppRule.backend().failing("robot-class/list");
        settings.findViewById(R.id.ctl_courses_list).performClick();
        // The list screen still opens when its load fails; the network-error toast is the only
        // sign of the failure.
        Screens.next(settings);
        Views.awaitToast(settings.getString(R.string.network_error));
        AppRule.backend().failing(null);

        settings.findViewById(R.id.ctl_courses_list).performClick();
        Activity list = Screens.next(settings);
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        Screens.waitRow(rows, "唐诗小课堂");
        // 拍手儿歌 is series 101, so quitting it leaves only the series 105 entry.
        Screens.waitRow(rows, "拍手儿歌").findViewById(R.id.image_quit).performClick();
        Screens.dialogButton("确定退出");
        AppRule.waitUntil(() -> Screens.row(rows, "拍手儿歌") == null, 5000);
        assertEquals(Collections.singletonList("105 12:0 60 " + Screens.day(2)), AppRule.backend().schedule(Screens.robotId()));

        // a clear that failed leaves the page as it was, not loading
        AppRule.backend().failing("robot-class/clear");
        settings.findViewById(R.id.ctl_courses_clear).performClick();
        Screens.dialogButton("确定");
        Views.awaitToast("操作失败");
        AppRule.backend().failing(null);
        // After the failed clear the clear row must still be shown, meaning the page did not stay
        // in a loading state.
        assertTrue(settings.findViewById(R.id.ctl_courses_clear).isShown());
        settings.findViewById(R.id.ctl_courses_clear).performClick();
        Screens.dialogButton("确定");
        AppRule.waitUntil(() -> AppRule.backend().schedule(Screens.robotId()).isEmpty(), 5000);
        Views.awaitToast("已清空");
    }

    /** The texts the schedule screens show for repeat days and durations. */
    @Test
    public void repeatDaysAndDurationTexts() {
        // getLoopDayString names full sets (all seven days, 1 to 5, 0 and 6); any other set
        // becomes its day labels joined by commas.
        assertEquals("每天", ScheduleActivity.Companion.getLoopDayString(Arrays.asList("0", "1", "2", "3", "4", "5", "6")));
        assertEquals("工作日", ScheduleActivity.Companion.getLoopDayString(Arrays.asList("1", "2", "3", "4", "5")));
        assertEquals("周末", ScheduleActivity.Companion.getLoopDayString(Arrays.asList("0", "6")));
        assertEquals("周一,周三", ScheduleActivity.Companion.getLoopDayString(Arrays.asList("1", "3")));
        // formatDuration takes the start hour as a string and a length in minutes: "9" with 30
        // ends at 9:30, and "9" with 60 rolls over to 10:00.
        assertEquals("9:00-10:00", ScheduleActivity.Companion.formatDuration("9", 60));
        assertEquals("9:00-9:30", ScheduleActivity.Companion.formatDuration("9", 30));
    }

    /**
     * Mistakes the schedule screens catch: a time before a course, an empty search, a time that clashes with
     * another course, no repeat day at all; and a clear that is called off keeps the courses.
     */
    @Test
    public void mistakesAreCaught() {
        Activity main = Screens.home("13800140005");
        AppRule.backend().addClass(Screens.robotId(), "101", 9, Screens.day(1));
        Activity schedule = Screens.tile(main, "课程表");
        RecyclerView cells = loaded(schedule, "拍手儿歌");
        cells.getChildAt(2 * 7 + 1).performClick();
        // The first tap marks the cell and the second opens the add screen, the same pattern used
        // in the test above.
        cells.getChildAt(2 * 7 + 1).performClick(); // 10:00 tomorrow
        Activity add = Screens.next(schedule);
        RecyclerView rows = add.findViewById(R.id.recycler_view);
        Screens.waitRow(rows, "10:00-11:00");
        Screens.click(rows, "添加时间");
        Views.awaitToast("请先添加课程");
        // Adding a time before any course is chosen is refused with a toast, and save stays
        // disabled.
        assertFalse(add.findViewById(R.id.tv_save).isEnabled());

        Screens.click(rows, "添加课程");
        Activity select = Screens.next(add);
        ((EditText) select.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Views.awaitToast("请输入搜索内容");

        Screens.row(rows, "10:00-11:00").performClick();
        Activity edit = Screens.next(add);
        // One row back moves 10:00 to 9:00, where the series 101 class seeded on day(1) already
        // sits.
        Screens.spin(edit.findViewById(R.id.wheel_select_hour), -1); // 9:00 tomorrow is taken
        assertEquals("与已有课程冲突", Views.text(edit, R.id.tv_time));
        assertFalse(edit.findViewById(R.id.tv_save).isEnabled());
        Screens.click(edit.findViewById(R.id.tv_week), DAYS[Integer.parseInt(Screens.day(1))]);
        Activity loop = Screens.next(edit);
        // day(1) is the only day chosen, so tapping it would leave no repeat day; the result below
        // shows it is kept.
        Screens.click(loop.findViewById(R.id.recycler_view), DAYS[Integer.parseInt(Screens.day(1))]); // the only day
        loop.onBackPressed();
        // The repeat-days screen returns its chosen day numbers under the "common_list" extra.
        assertEquals(Collections.singletonList(Screens.day(1)),
                org.robolectric.Shadows.shadowOf(loop).getResultIntent().getSerializableExtra("common_list"));

        Screens.click(schedule.findViewById(R.id.title_bar), "课表设置");
        Activity settings = Screens.next(schedule);
        settings.findViewById(R.id.ctl_courses_clear).performClick();
        Screens.dialogButton("取消");
        // Cancelling the clear dialog leaves the one seeded entry in place.
        assertEquals(1, AppRule.backend().schedule(Screens.robotId()).size());
    }

    /** A course cleared meanwhile (the week on screen still shows it): its detail says what the backend says. */
    @Test
    public void goneCourseShowsTheBackendWord() {
        Activity main = Screens.home("13800140007");
        AppRule.backend().addClass(Screens.robotId(), "101", 9, Screens.day(0));
        Activity schedule = Screens.tile(main, "课程表");
        RecyclerView cells = loaded(schedule, "拍手儿歌");
        Screens.click(schedule.findViewById(R.id.title_bar), "课表设置");
        Activity settings = Screens.next(schedule);
        settings.findViewById(R.id.ctl_courses_clear).performClick();
        Screens.dialogButton("确定");
        AppRule.waitUntil(() -> AppRule.backend().schedule(Screens.robotId()).isEmpty(), 5000);

        // The grid still shows the cleared course, and child 7 is its 9:00 cell today.
        cells.getChildAt(7).performClick();
        Activity detail = Screens.next(schedule);
        Views.awaitToast("课程不在课程表中");
        // The detail screen sets no adapter when the backend reports the course gone.
        assertNull(((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter());
    }

    /** Waits until the schedule shows this text in a cell or hour row; its cell grid. */
    /** A new user with series 106 collected taps 10:00 today in the schedule, then 添加课程; the add-course screen. */
    private static Activity pickCourseAtTenToday(String phone) {
        // Each caller passes its own phone number, so each test signs in as a different user.
        Activity main = Screens.home(phone);
        // Marks series 106, shown as 英文儿歌, as collected so that the collection page has a row to
        // pick.
        AppRule.backend().collect(Screens.robotId(), "1", "106");
        Activity schedule = Screens.tile(main, "课程表");
        RecyclerView cells = loaded(schedule, "10:00");
        // Child 2 * 7 is row 2 (10:00) in column 0 (today); the first tap marks it and the second
        // opens the add screen.
        cells.getChildAt(2 * 7).performClick();
        cells.getChildAt(2 * 7).performClick(); // 10:00 today
        Activity add = Screens.next(schedule);
        RecyclerView rows = add.findViewById(R.id.recycler_view);
        Screens.waitRow(rows, "10:00-11:00");
        Screens.click(rows, "添加课程");
        return add;
    }

    /**
     * Waits up to 5000 ms for the text in either the cells or the hour column, so a caller can
     * pass a course title or, for an empty week, an hour label; it returns the cell grid.
     */
    private static RecyclerView loaded(Activity schedule, String text) {
        RecyclerView cells = schedule.findViewById(R.id.rv_schedule);
        RecyclerView hours = schedule.findViewById(R.id.rv_time);
        AppRule.waitUntil(() -> Screens.row(cells, text) != null || Screens.row(hours, text) != null, 5000);
        return cells;
    }

    private static String cell(RecyclerView cells, int row, int col) {
        // Child index is row * 7 + col (row 2, col 3 gives child 17), which assumes the grid's
        // children sit in order from the top; the first text under that child is returned.
        return Screens.texts(cells.getChildAt(row * 7 + col)).get(0);
    }

    private static RecyclerView page(Activity select, Class<? extends Fragment> kind) {
        // Returns the list of the first fragment of the given class, so the picker's search and
        // collection pages can be told apart.
        for (Fragment f : ((AppCompatActivity) select).getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                // The fragment's view must already be created, which holds once Screens.next has
                // set up the picker.
                return f.getView().findViewById(R.id.mRecyclerView);
            }
        }
        // Fails the test when the picker holds no fragment of that class.
        throw new AssertionError("no page " + kind);
    }
}
