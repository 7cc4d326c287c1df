package com.dralevo.robot.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.ui.content.albumList.AlbumListActivity;
import com.dralevo.robot.ui.login.LoginActivity;
import com.dralevo.robot.ui.main.HotSeriesListActivity;
import com.dralevo.robot.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1: Home's robot header, banners, themes, hot courses and "more", pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() {
        reset();
    }

    private static int iconOf(Activity activity, int id) {
        // Robolectric records which resource a drawable was created from, so the header's battery
        // icon can be compared with a mipmap id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void loggedOutHomeShowsContentAndOpensItsTargets() {
        // Launched with no sign-in, so the header shows the logged-out state and the link offers
        // login.
        Activity main = AppRule.launch();
        assertEquals(str(R.string.no_login), text(main, R.id.tv_state));
        assertEquals(str(R.string.onclick_login), text(main, R.id.image_link));

        RecyclerView themes = main.findViewById(R.id.theme_recycler_view);
        assertEquals("睡前故事", text(row(themes, 0), R.id.tv_content_title));
        assertEquals("童话精选", text(row(themes, 1), R.id.tv_content_title));
        // There must be exactly two themes and five hot courses. Asking for row 4 first means the
        // fifth row must exist, and the count then rules out any more.
        assertEquals(2, themes.getAdapter().getItemCount());
        RecyclerView hot = main.findViewById(R.id.view_hot_list).findViewById(R.id.recycler_view);
        row(hot, 4);
        assertEquals(5, hot.getAdapter().getItemCount());

        // the home banners (display area 0): an album, then a theme's album list
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mBannerViewPager)).getChildAt(0);
        // Banners appear after start, so the test waits until the pager holds at least two pages
        // before tapping them.
        AppRule.waitUntil(() -> pager.getChildCount() >= 2, 5000);
        pager.getChildAt(0).findViewById(R.id.iv_banner_item).performClick();
        Intent album = waitNext(main);
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        // Banner 0 carries a series id to the album screen. Banner 1 carries a theme id to the
        // album list.
        assertEquals("103", album.getStringExtra("series_id"));
        pager.getChildAt(1).findViewById(R.id.iv_banner_item).performClick();
        Intent list = waitNext(main);
        assertEquals(AlbumListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("2", list.getStringExtra("theme_id"));

        click(main, R.id.tv_more);
        Activity more = follow(main, HotSeriesListActivity.class);
        row(more.findViewById(R.id.mRecyclerView), 6);
        // The more screen lists twenty hot courses, with row 6 read first as a spot check.
        assertEquals(20, ((RecyclerView) more.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());

        click(main, R.id.image_link);
        assertEquals(LoginActivity.class.getName(), waitNext(main).getComponent().getClassName());
    }

    @Test
    public void headerWithoutARobotOffersBinding() {
        // Signing in without a robot lands on the screen with tv_go_main, and home is reached from
        // there.
        Activity list = signIn("13800110001");
        click(list, R.id.tv_go_main);
        Activity main = follow(list, MainActivity.class);
        assertEquals(str(R.string.no_bind_robot), text(main, R.id.tv_state));
        assertEquals(str(R.string.onclick_bind), text(main, R.id.image_link));
        // With no robot there is no nickname, and the link leads to the robot list for binding.
        assertEquals(View.GONE, main.findViewById(R.id.tv_nick).getVisibility());
        click(main, R.id.image_link);
        assertEquals(RobotListActivity.class.getName(), waitNext(main).getComponent().getClassName());
    }

    @Test
    public void headerFollowsTheRobot() {
        String robotId = signInWithRobot("13800110002");
        Activity home = AppRule.start(new Intent(AppRule.app(), MainActivity.class));
        BackendServer backend = AppRule.backend();
        AppRule.waitUntil(() -> str(R.string.on_line).equals(text(home, R.id.tv_state)), 5000);
        assertEquals("小伙伴", text(home, R.id.tv_nick));
        assertEquals(View.VISIBLE, home.findViewById(R.id.image_energy).getVisibility());
        // A fresh robot reports full battery, which is shown with the 100 icon.
        assertEquals(R.mipmap.battery_100, iconOf(home, R.id.image_energy));

        // the robot reports its battery and goes offline
        AppRule.settle();
        // Settling first means the start-up work has already run before the record is changed
        // here.
        backend.robot(robotId).battery = 35;
        backend.status(robotId, 5, "35");
        // A battery of 35 is shown with the 20 icon. Later, 65 is shown with the 60 icon.
        AppRule.waitUntil(() -> iconOf(home, R.id.image_energy) == R.mipmap.battery_20, 5000);
        backend.robot(robotId).online = 0;
        backend.status(robotId, 7, "0");
        AppRule.waitUntil(() -> str(R.string.off_line).equals(text(home, R.id.tv_state)), 5000);
        assertEquals(str(R.string.onclick_connect), text(home, R.id.image_link));
        // Offline hides the battery icon and turns the link into a connect action.
        assertEquals(View.GONE, home.findViewById(R.id.image_energy).getVisibility());

        // pull to refresh reloads what the backend holds
        backend.robot(robotId).online = 1;
        // These edits send no push, so only the refresh below can bring them to the screen.
        backend.robot(robotId).battery = 65;
        backend.robot(robotId).name = "小胖";
        pullDown(home.findViewById(R.id.mSimpleRefreshLayout));
        AppRule.waitUntil(() -> "小胖".equals(text(home, R.id.tv_nick)), 5000);
        assertEquals(str(R.string.on_line), text(home, R.id.tv_state));
        assertEquals(R.mipmap.battery_60, iconOf(home, R.id.image_energy));
    }
}
