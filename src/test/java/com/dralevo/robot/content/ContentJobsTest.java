/*
 * Robolectric tests that drive the content screens against the local backend. Each test starts
 * from Content.home with its own phone number, then opens screens by tapping or by intent.
 * AppRule.follow picks up the activity that a tap started. The tests wait on rendered text or
 * adapter counts, then assert on views, the shadow MediaPlayer or the backend's record of the
 * robot. The static helpers robot() and album() are also used by the other test classes in this
 * package.
 */
package com.dralevo.robot.content;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.ui.content.albumList.AlbumListActivity;
import com.dralevo.robot.ui.content.main.ChannelListActivity;
import com.dralevo.robot.ui.content.search.ContentSearchActivity;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.ui.vod.CollectionActivity;
import com.dralevo.robot.ui.vod.MediaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1-C6: browsing, album detail, playing on the robot, collecting and searching, from the screens the user opens. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    @After
    public void tearDown() {
        // Runs after every test, so work queued by a test's last step is drained inside that test
        // rather than in the next one.
        AppRule.settle();
    }

    @Test
    public void discoverShowsRecommendedAndTagsAndOpensThem() {
        MainActivity main = Content.home("13800130001");
        Content.discover(main);
        // channels, a theme with its series, and the newest list (paged by 20)
        Content.waitText(main, "英语");
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // A count above 20 means the first page of the newest list has arrived next to the channel
        // and theme rows.
        Content.waitFor(() -> list.getAdapter().getItemCount() > 20);
        Content.scrollTo(main, list, "睡前故事");
        assertTrue(Content.shows(main, "晚安小熊"));
        // "唱会字母 J" is reachable on the first page, while "唱会字母 A" only appears once the pull-up
        // below has loaded the next page.
        Content.scrollTo(main, list, "唱会字母 J");
        assertFalse(Content.shows(main, "唱会字母 A"));
        Content.pullUp(main.findViewById(R.id.refresh_layout), list);
        Content.scrollTo(main, list, "唱会字母 A");
        assertTrue(Content.shows(main, "唱会字母 A"));
        // a pull-down refresh starts again at the first page, and pulling up loads the rest again
        int all = list.getAdapter().getItemCount();
        // A pull-down only refreshes from the top of the list, so the list is scrolled to position
        // 0 and settled before the drag.
        list.scrollToPosition(0);
        Content.settle();
        Content.drag(main.findViewById(R.id.refresh_layout), 0, list.getHeight() / 2f);
        // A count below the paged total shows the list was cut back to its first page, and a
        // translationY of 0 shows the refresh header has closed.
        Content.waitFor(() -> list.getAdapter().getItemCount() < all && list.getTranslationY() == 0);
        Content.pullUp(main.findViewById(R.id.refresh_layout), list);
        // Reaching exactly the earlier total, and not more, shows the second page is loaded again
        // without duplicating rows.
        Content.waitFor(() -> list.getAdapter().getItemCount() == all);

        // Scrolls back to the top so the "英语" channel row is on screen to be tapped.
        list.scrollToPosition(0);
        Content.tap(main, "英语");
        // Waits up to 5000 ms for the activity that the tap on main started.
        Activity channel = AppRule.follow(main, 5000);
        assertTrue(channel instanceof ChannelListActivity);
        Content.waitText(channel, "英文儿歌");
        assertTrue(Content.shows(channel, "字母儿歌"));

        // Opens the classification panel, whose age tag "3-6岁" opens a list filtered to that tag.
        Content.tap(main.findViewById(R.id.tv_classify));
        Content.tap(main, "3-6岁");
        Activity tag = AppRule.follow(main, 5000);
        Content.waitText(tag, "小蜗牛旅行记");
        Content.waitText(tag, "年龄");
        // "拍手儿歌" belongs to the unfiltered content but must not appear under this tag.
        assertFalse(Content.shows(tag, "拍手儿歌"));
    }

    @Test
    public void themeAlbumListPagesOnPullUp() {
        MainActivity main = Content.home("13800130002");
        Content.discover(main);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        Content.scrollTo(main, list, "字母儿歌");
        // The tap goes to the row's own "more" button, not to the row, which opens the theme's
        // full album list.
        Content.tap(Content.row(main, "字母儿歌").findViewById(R.id.tv_more));
        Activity albums = AppRule.follow(main, 5000);
        assertTrue(albums instanceof AlbumListActivity);
        RecyclerView rows = albums.findViewById(R.id.mRecyclerView);
        // Exactly 20 rows are the first page. The pull-up then adds a partial second page of 2,
        // for 22 in all.
        Content.waitFor(() -> rows.getAdapter().getItemCount() == 20);
        Content.pullUp(albums.findViewById(R.id.mSimpleRefreshLayout), rows);
        Content.waitFor(() -> rows.getAdapter().getItemCount() == 22);
        Content.scrollTo(albums, rows, "字母儿歌 V");
        Content.tap(albums, "字母儿歌 V");
        Activity detail = AppRule.follow(albums, 5000);
        Content.waitText(detail, "唱会字母 V");
    }

    @Test
    public void albumDetailShowsIntroAndTracksAndPreviewsOnlyTheTappedOne() {
        Content.home("13800130003");
        // The audio URL the app builds for a track id is this prefix plus "<id>.mp3" on the
        // backend's port.
        String base = "http://127.0.0.1:" + AppRule.backend().getPort() + "/media/";
        for (String id : new String[]{"1011", "1012", "1013"}) {
            // The shadow player can only prepare a data source that has media info registered.
            // 600_000 ms is ten minutes, so no preview ends during the test.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        }
        Activity detail = album("101");
        Content.waitText(detail, "拍手儿歌");
        // The tab label counts the album's tracks: 3 here.
        Content.waitText(detail, "音频(3)");
        // Page 0 of the detail pager holds the intro, and page 1 holds the track list.
        Content.page(detail, R.id.vp_classDetail, 0);
        Content.waitText(detail, "适合两岁以上的宝宝跟着拍手唱。");
        Content.page(detail, R.id.vp_classDetail, 1);

        Content.tap(detail, "拍拍手");
        // The player is read from the track list's adapter field, and the same instance is checked
        // again after the second tap.
        MediaPlayer player = ((com.dralevo.robot.ui.content.search.VoiceSearchAdapter)
                ((RecyclerView) Content.row(detail, "拍拍手").getParent()).getAdapter()).mMediaPlayer;
        Content.waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(base + "1011.mp3"), shadowOf(player).getDataSource());
        Content.tap(detail, "数鸭子");
        Content.waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(base + "1013.mp3"), shadowOf(player).getDataSource());
        // Only the row tapped last keeps its progress bar visible, so the mark moves from "拍拍手" to
        // "数鸭子".
        assertEquals(View.GONE, Content.row(detail, "拍拍手").findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, Content.row(detail, "数鸭子").findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void playsAnAlbumOrOneTrackOnTheRobot() {
        Content.home("13800130004");
        BackendServer.Robot robot = robot();
        Activity detail = album("102");
        Content.waitText(detail, "动物儿歌");
        Content.waitText(detail, "小花猫");
        // The album-level play button sends the album's first track, 1021, to the robot and opens
        // the now-playing screen.
        detail.findViewById(R.id.tv_order_music).performClick();
        Activity media = AppRule.follow(detail, 5000);
        assertTrue(media.getClass().getName(), media instanceof MediaActivity);
        assertEquals("1021", robot.currentCourse());
        Content.waitText(media, "小花猫");

        // A row's own play icon sends only that track (1023) to the robot.
        Content.tap(Content.row(detail, "大象鼻子长").findViewById(R.id.iv_play));
        media = AppRule.follow(detail, 5000);
        assertEquals("1023", robot.currentCourse());
        assertTrue(robot.playing);
        Content.waitText(media, "大象鼻子长");
    }

    @Test
    public void collectsAndUncollectsAlbumAndTrack() {
        MainActivity main = Content.home("13800130005");
        Activity detail = album("103");
        Content.waitText(detail, "晚安小熊");
        TextView collect = detail.findViewById(R.id.tv_collect_album);
        assertEquals("收藏专辑", collect.getText().toString());
        collect.performClick();
        // The button's text toggles between "收藏专辑" and "取消收藏" once the backend has accepted the
        // change.
        Content.waitFor(() -> "取消收藏".contentEquals(collect.getText()));
        // Collects a single track through its row menu, separately from the album.
        Content.tap(Content.row(detail, "会飞的被子").findViewById(R.id.iv_music_more));
        Content.tap(detail, "收藏");

        // Tab 0 of the collection screen lists albums, and tab 1 lists tracks.
        Activity mine = AppRule.start(new Intent(main, CollectionActivity.class));
        Content.waitText(mine, "晚安小熊");
        Content.page(mine, R.id.view_pager, 1);
        Content.waitText(mine, "会飞的被子");

        // The detail screen is still alive, so the same button now uncollects the album.
        collect.performClick();
        Content.waitFor(() -> "收藏专辑".contentEquals(collect.getText()));
        Content.page(mine, R.id.view_pager, 0);
        // Returning to tab 0 reloads it, and the album must drop out.
        Content.waitFor(() -> !Content.shows(mine, "晚安小熊"));
    }

    @Test
    public void searchesAlbumsAndTracksWithPaging() {
        MainActivity main = Content.home("13800130006");
        Content.discover(main);
        main.findViewById(R.id.iv_search).performClick();
        Activity search = AppRule.follow(main, 5000);
        assertTrue(search instanceof ContentSearchActivity);
        EditText word = search.findViewById(R.id.et_search);
        // A blank word must not start a search, so the results pager stays INVISIBLE.
        word.setText("  ");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Content.settle();
        assertEquals(View.INVISIBLE, search.findViewById(R.id.mViewPager).getVisibility());

        word.setText("字母");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Content.waitText(search, "字母儿歌 A");
        // Tab 0 mixes albums and tracks, so a track title is found there by scrolling.
        Content.scrollTo(search, search.findViewById(R.id.mWholeRv), "字母 A 之歌");
        Content.waitText(search, "字母 A 之歌");

        // Tab 1 is the album results: 20 on the first page, 22 after one pull-up.
        Content.page(search, R.id.mViewPager, 1);
        RecyclerView albums = search.findViewById(R.id.mAlbumSearchRv);
        Content.waitFor(() -> albums.getAdapter().getItemCount() == 20);
        Content.pullUp(search.findViewById(R.id.mSimpleRefreshLayout), albums);
        Content.waitFor(() -> albums.getAdapter().getItemCount() == 22);
        // searched again: the album tab pages from its first page again
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the search's wait dialog to close before switching tabs, so the counts below
        // belong to the new search.
        Content.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        Content.page(search, R.id.mViewPager, 1);
        // Dropping back to 20 shows the album tab restarted from its first page.
        Content.waitFor(() -> albums.getAdapter().getItemCount() == 20);
        Content.pullUp(search.findViewById(R.id.mSimpleRefreshLayout), albums);
        Content.waitFor(() -> albums.getAdapter().getItemCount() == 22);

        // Tab 2 is the track results. Its refresh layout has a different id (mSimple) from the
        // album tab's.
        Content.page(search, R.id.mViewPager, 2);
        RecyclerView tracks = search.findViewById(R.id.mVoiceRecyclerView);
        Content.waitFor(() -> tracks.getAdapter().getItemCount() == 20);
        Content.pullUp(search.findViewById(R.id.mSimple), tracks);
        Content.waitFor(() -> tracks.getAdapter().getItemCount() == 22);
        // back on the track tab: its first page again, and paging again
        Content.page(search, R.id.mViewPager, 0);
        Content.page(search, R.id.mViewPager, 2);
        Content.waitFor(() -> tracks.getAdapter().getItemCount() == 20);
        Content.pullUp(search.findViewById(R.id.mSimple), tracks);
        Content.waitFor(() -> tracks.getAdapter().getItemCount() == 22);
        Content.scrollTo(search, tracks, "字母 T 之歌");
        // Pressing a track row's play icon in the search results puts that track on the robot.
        Content.tap(Content.row(search, "字母 T 之歌").findViewById(R.id.iv_play));
        AppRule.follow(search, 5000);
        assertEquals("2201", robot().currentCourse());
    }

    static BackendServer.Robot robot() {
        // Looks up the backend's record for the robot id the app has stored in SPEngine.
        return AppRule.backend().robot(com.dralevo.robot.util.SPEngine.INSTANCE.getRobotInfo().getRobotId());
    }

    /** Album detail as a list row opens it. */
    static Activity album(String seriesId) {
        // Opens the detail screen directly with the series id under the "series_id" extra,
        // skipping the list tap.
        return Content.open(new Intent(AppRule.app(), AlbumDetailActivity.class).putExtra("series_id", seriesId));
    }
}
