package com.dralevo.robot.content;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.login.LoginActivity;
import com.dralevo.robot.ui.vod.MediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the content and playback jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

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
        assertEquals(detail.getString(R.string.plz_binddevice), ShadowToast.getTextOfLatestToast());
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
            Content.waitFor(() -> "缺少参数 theme_id".equals(ShadowToast.getTextOfLatestToast()));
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
        Content.waitFor(() -> "当前没有播放内容".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
