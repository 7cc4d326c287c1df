package com.dralevo.robot.content;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.Views;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.login.LoginActivity;
import com.dralevo.robot.ui.vod.MediaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the content and playback jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    @After
    public void tearDown() {
        AppRule.settle();
    }

    /** Collecting and playing need a signed-in user, then a bound robot; browsing needs neither. */
    @Test
    public void albumActionsAskForLoginThenForARobot() {
        AppRule.backend();
        com.dralevo.robot.util.SPEngine.INSTANCE.clearUserInfo();
        com.dralevo.robot.util.SPEngine.INSTANCE.setLoginState(false);
        Activity detail = ContentJobsTest.album("104");
        Content.waitText(detail, "小蜗牛旅行记");
        detail.findViewById(R.id.tv_collect_album).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.tv_order_music).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        AppRule.signIn("13800130021");
        detail = ContentJobsTest.album("104");
        Content.waitText(detail, "小蜗牛旅行记");
        detail.findViewById(R.id.tv_order_music).performClick();
        assertEquals(RobotListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        Views.awaitToast(detail.getString(R.string.plz_binddevice));
    }

    /** Play and collect tapped before the album has loaded do not end the app; play reaches the robot. */
    @Test
    public void albumActionsBeforeTheAlbumHasLoaded() {
        Content.home("13800139501");
        Activity detail;
        synchronized (AppRule.backend()) {   // the album's reply waits
            detail = ContentJobsTest.album("104");
            detail.findViewById(R.id.tv_collect_album).performClick();
            detail.findViewById(R.id.tv_order_music).performClick();
        }
        assertTrue(AppRule.follow(detail, 5000) instanceof MediaActivity);
        assertEquals("1041", ContentJobsTest.robot().currentCourse());
    }

    /** A theme emptied while its list is open: pulling down empties the list and the spinner stops. */
    @Test
    public void emptiedThemeStopsRefreshing() {
        AppRule.backend();
        Activity albums = Content.open(new Intent(AppRule.app(), com.dralevo.robot.ui.content.albumList.AlbumListActivity.class)
                .putExtra("theme_id", "3").putExtra("common_key", "古诗启蒙"));
        RecyclerView rows = albums.findViewById(R.id.mRecyclerView);
        Content.waitText(albums, "唐诗小课堂");
        AppRule.backend().setThemeSeries("3");
        try {
            Content.drag(albums.findViewById(R.id.mSimpleRefreshLayout), 0, rows.getHeight() / 2f);
            Content.waitFor(() -> rows.getAdapter().getItemCount() == 0 && rows.getTranslationY() == 0);
        } finally {
            AppRule.backend().setThemeSeries("3", "105");
        }
    }

    /** A theme list after a failed page and a failed refresh: both stop, the rows stay, and paging goes on after them. */
    @Test
    public void themeListRecoversFromFailedRequests() {
        AppRule.backend();
        Activity albums = Content.open(new Intent(AppRule.app(), com.dralevo.robot.ui.content.albumList.AlbumListActivity.class)
                .putExtra("theme_id", "6").putExtra("common_key", "字母儿歌"));
        RecyclerView rows = albums.findViewById(R.id.mRecyclerView);
        View layout = albums.findViewById(R.id.mSimpleRefreshLayout);
        Content.waitFor(() -> rows.getAdapter().getItemCount() == 20);
        AppRule.backend().failing("robot-course/series");
        Content.pullUp(layout, rows);
        Content.waitFor(() -> rows.getTranslationY() == 0);
        AppRule.backend().failing(null);
        Content.pullUp(layout, rows);
        Content.waitFor(() -> rows.getAdapter().getItemCount() == 22 && rows.getTranslationY() == 0);
        AppRule.backend().failing("robot-course/series");
        rows.scrollToPosition(0);
        Content.settle();
        Content.drag(layout, 0, rows.getHeight() / 2f);
        Content.waitFor(() -> rows.getTranslationY() == 0);
        AppRule.backend().failing(null);
        Content.pullUp(layout, rows);
        Content.waitFor(() -> rows.getTranslationY() == 0);
        assertEquals(22, rows.getAdapter().getItemCount());
    }

    /** A search whose request fails closes the wait dialog, so the user can search again. */
    @Test
    public void failedSearchClosesTheWaitDialog() {
        AppRule.signIn("13800139502");
        Activity search = Content.open(new Intent(AppRule.app(), com.dralevo.robot.ui.content.search.ContentSearchActivity.class));
        android.widget.EditText word = search.findViewById(R.id.et_search);
        word.setText("字母");
        Content.failing(() -> word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH));
        Content.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** Failed requests on the search tabs: play on the robot says so, and the track tab stops loading more. */
    @Test
    public void searchTabsRecoverFromFailedRequests() {
        Activity search = searchLetters("13800139506");
        AppRule.backend().failing("robot-course/");
        Content.scrollTo(search, search.findViewById(R.id.mWholeRv), "字母 A 之歌");
        Content.tap(Content.row(search, "字母 A 之歌").findViewById(R.id.iv_play));
        Views.awaitToast(search.getString(R.string.network_error));
        Content.page(search, R.id.mViewPager, 2);
        RecyclerView tracks = search.findViewById(R.id.mVoiceRecyclerView);
        org.robolectric.shadows.ShadowToast.reset();
        Content.tap(Content.row(search, "字母 A 之歌").findViewById(R.id.iv_play));
        Views.awaitToast(search.getString(R.string.network_error));
        Content.pullUp(search.findViewById(R.id.mSimple), tracks);
        Content.waitFor(() -> tracks.getTranslationY() == 0);
    }

    /** The album tab's pull-down: a failed one keeps the rows and their paging; once the word finds nothing, it empties the tab. */
    @Test
    public void albumSearchRefreshes() {
        Activity search = searchLetters("13800139507");
        Content.page(search, R.id.mViewPager, 1);
        Content.waitText(search, "字母儿歌 A");
        RecyclerView albums = search.findViewById(R.id.mAlbumSearchRv);
        View layout = search.findViewById(R.id.mSimpleRefreshLayout);
        Content.pullUp(layout, albums);
        Content.waitFor(() -> albums.getAdapter().getItemCount() == 22 && albums.getTranslationY() == 0);
        albums.scrollToPosition(0);
        Content.settle();
        AppRule.backend().failing("robot-course/");
        Content.drag(layout, 0, albums.getHeight() / 2f);
        Content.waitFor(() -> albums.getTranslationY() == 0);
        AppRule.backend().failing(null);
        Content.pullUp(layout, albums);
        Content.waitFor(() -> albums.getTranslationY() == 0);
        assertEquals(22, albums.getAdapter().getItemCount());
        albums.scrollToPosition(0);
        Content.settle();
        AppRule.backend().withdraw("字母");
        try {
            Content.drag(layout, 0, albums.getHeight() / 2f);
            Content.waitFor(() -> !Content.shows(search, "字母儿歌 A"));
        } finally {
            AppRule.backend().withdraw(null);
        }
    }

    /** The search screen after a search for 字母, signed in with a robot. */
    private static Activity searchLetters(String phone) {
        Content.home(phone);
        Activity search = Content.open(new Intent(AppRule.app(), com.dralevo.robot.ui.content.search.ContentSearchActivity.class));
        android.widget.EditText word = search.findViewById(R.id.et_search);
        word.setText("字母");
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Content.waitText(search, "字母儿歌 A");
        return search;
    }

    /** My collection, both tabs: the list comes back after a pull-up past its end, and play works again after a failed one. */
    @Test
    public void collectionRecoversFromTheLastPageAndAFailedPlay() {
        Content.home("13800139503");
        String robotId = com.dralevo.robot.util.SPEngine.INSTANCE.getRobotInfo().getRobotId();
        AppRule.backend().collect(robotId, "1", "104");
        AppRule.backend().collect(robotId, "2", "1051");
        Activity mine = Content.open(new Intent(AppRule.app(), com.dralevo.robot.ui.vod.CollectionActivity.class));
        String[] rows = {"小蜗牛旅行记", "春晓"};
        for (int tab = 0; tab < 2; tab++) {
            Content.page(mine, R.id.view_pager, tab);
            View row = Content.row(mine, rows[tab]);
            RecyclerView list = (RecyclerView) row.getParent();
            Content.pullUp((View) list.getParent(), list);
            Content.waitFor(() -> list.getTranslationY() == 0);
            Content.failing(() -> row.findViewById(R.id.image_play).performClick());
            Content.settle();
            row.findViewById(R.id.image_play).performClick();
            assertTrue(AppRule.follow(mine, 5000) instanceof MediaActivity);
        }
    }

    /** A track's menu: playing it on the robot or uncollecting it on a broken network says so and the row stays. */
    @Test
    public void trackMenuSaysWhenTheNetworkFails() {
        Activity mine = collectedTrack("13800139505", "1011");
        String[][] options = {{"在机器人上播放", "robot-course/playing"}, {"取消收藏", "robot-course/collection"}};
        for (String[] option : options) {
            org.robolectric.shadows.ShadowToast.reset();
            AppRule.backend().failing(option[1]);
            Content.tap(Content.row(mine, "拍拍手").findViewById(R.id.image_more));
            Content.tap(mine, option[0]);
            Views.awaitToast(mine.getString(R.string.network_error));
        }
        AppRule.backend().failing(null);
        assertTrue(Content.shows(mine, "拍拍手"));
    }

    /** Leaving my collection just after a load-more on its audio tab (its footer still open) does not end the app. */
    @Test
    public void collectionLeftJustAfterALoadMore() {
        Activity mine = collectedTrack("13800280001", "1051");
        RecyclerView list = (RecyclerView) Content.row(mine, "春晓").getParent();
        Content.pullUp((View) list.getParent(), list);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(mine);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    /** My collection on its audio tab, with this one track collected by a new user with a robot. */
    private static Activity collectedTrack(String phone, String courseId) {
        Content.home(phone);
        AppRule.backend().collect(com.dralevo.robot.util.SPEngine.INSTANCE.getRobotInfo().getRobotId(), "2", courseId);
        Activity mine = Content.open(new Intent(AppRule.app(), com.dralevo.robot.ui.vod.CollectionActivity.class));
        Content.page(mine, R.id.view_pager, 1);
        return mine;
    }

    /** My collection's last page, when not full, comes once: pulling up again adds nothing. */
    @Test
    public void collectionLoadsAPartialLastPageOnce() {
        Content.home("13800139508");
        String robotId = com.dralevo.robot.util.SPEngine.INSTANCE.getRobotInfo().getRobotId();
        for (int id = 201; id <= 222; id++) AppRule.backend().collect(robotId, "1", String.valueOf(id));
        Activity mine = Content.open(new Intent(AppRule.app(), com.dralevo.robot.ui.vod.CollectionActivity.class));
        RecyclerView list = (RecyclerView) Content.row(mine, "字母儿歌 V").getParent();
        Content.waitFor(() -> list.getAdapter().getItemCount() == 20);
        Content.pullUp((View) list.getParent(), list);
        Content.waitFor(() -> list.getAdapter().getItemCount() == 22);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));   // the footer closes 2 s after a page
        Content.pullUp((View) list.getParent(), list);
        AppRule.settle();
        assertEquals(22, list.getAdapter().getItemCount());
    }

    /** A theme list the server refuses shows its message and the screen stays. */
    @Test
    public void albumListShowsTheServersRefusal() {
        AppRule.backend();
        Throwable[] crash = {null};
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> crash[0] = e);   // what would end the app
        try {
            Content.open(new Intent(AppRule.app(), com.dralevo.robot.ui.content.albumList.AlbumListActivity.class)
                    .putExtra("common_key", "睡前故事"));
            Views.awaitToast("缺少参数 theme_id");
            Content.settle();
            assertNull(crash[0]);
        } finally {
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
    }

    /** Coming back to an album reloads it; its intro shows once, not once per visit. */
    @Test
    public void albumIntroShowsOnceAfterReturning() throws Exception {
        Content.home("13800130022");
        Activity detail = ContentJobsTest.album("101");
        Content.page(detail, R.id.vp_classDetail, 0);
        Content.waitText(detail, "适合两岁以上的宝宝跟着拍手唱。");
        RecyclerView intro = (RecyclerView) Content.row(detail, "适合两岁以上的宝宝跟着拍手唱。").getParent();
        assertEquals(2, intro.getAdapter().getItemCount());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            Content.settle();
        }
        assertEquals(2, intro.getAdapter().getItemCount());
    }

    /** With nothing playing, the robot refuses next; the screen says so and stops waiting. */
    @Test
    public void nowPlayingShowsTheRefusalWhenNothingPlays() {
        Content.home("13800130023");
        Activity media = Content.open(new Intent(AppRule.app(), MediaActivity.class));
        media.findViewById(R.id.iv_next_course).performClick();
        Views.awaitToast("当前没有播放内容");
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
