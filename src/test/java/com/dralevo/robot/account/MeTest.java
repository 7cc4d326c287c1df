/*
 * Walks the Me tab and the screens it leads to, signed in with a robot on the local backend. It
 * covers the robot's Wi-Fi and guide rows, editing the profile, sending feedback with pictures,
 * the customer service page and the settings screen. The settings part includes clearing the cache
 * and the update check with a resumed download. meTab launches the main screen and selects the
 * fourth tab; each test starts logged out and settles afterwards. Results are read from the
 * screens, from SPEngine and from what the backend recorded.
 */
package com.dralevo.robot.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.mine.PersonalInformationActivity;
import com.dralevo.robot.ui.mine.UserGuideActivity;
import com.dralevo.robot.ui.mine.feedback.FeedBackActivity;
import com.dralevo.robot.ui.mine.feedback.UserHelpActivity;
import com.dralevo.robot.util.FileUtilKt;
import com.dralevo.robot.util.SPEngine;
import com.talrera.common.utils.security.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.account.Account.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A10-A14: the Me page, my profile, feedback, customer service, settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Before
    public void setUp() {
        loggedOut();
    }

    static Activity meTab() {
        Activity main = Account.launch();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        AppRule.idle();
        return main;
    }

    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void mePageShowsTheRobotWifiCustomerServiceAndGuides() {
        String robot = AppRule.signInWithRobot("13800100021");
        // The backend's robot record is changed before the Me tab loads, so the Wi-Fi name on
        // screen must come from what the tab fetches.
        AppRule.backend().robot(robot).wifiName = "家里的WiFi";
        Activity main = meTab();
        AppRule.waitUntil(() -> "家里的WiFi".equals(text(main, R.id.tv_current_wifi)), 5000);
        // The guide row is awaited until visible before it is clicked.
        AppRule.waitUntil(() -> main.findViewById(R.id.cl_note).getVisibility() == View.VISIBLE, 5000);
        click(main, R.id.cl_note);
        assertOpens(UserGuideActivity.class, next(main));
        // customer service is configured: the feedback row opens it
        AppRule.waitUntil(() -> {
            main.findViewById(R.id.cl_feedback).performClick();
            Intent help = next(main);
            return help != null && help.getComponent().getClassName().equals(UserHelpActivity.class.getName());
        }, 5000);
    }

    @Test
    public void editMyProfileNameGenderBirthdayAndAvatar() throws Exception {
        AppRule.signInWithRobot("13800100022");
        Activity main = meTab();
        click(main, R.id.iv_avatar);
        Activity profile = AppRule.start(next(main));
        assertTrue(profile instanceof PersonalInformationActivity);
        // A profile opened with no edits starts with its save button disabled.
        assertTrue(!profile.findViewById(R.id.tv_but).isEnabled());
        type(profile, R.id.tv_name, "小明妈妈");
        click(profile, R.id.ctl_sex);
        pick(1);
        assertEquals("女", text(profile, R.id.tv_sex));
        click(profile, R.id.ctl_birthday);
        // chooseDate sets the first three NumberPickers in the dialog as year, month and day, then
        // taps the confirm text; the label shows May 3 as 1990-05-03.
        chooseDate(1990, 5, 3);
        assertEquals("1990-05-03", text(profile, R.id.tv_birthday));
        shadowOf(AppRule.app()).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
        click(profile, R.id.tv_head);
        pick(1);
        answerPicker(profile, picture("me.png", Color.RED));
        click(profile, R.id.tv_but);
        // The screen finishes after saving, and the stored user info updates asynchronously, hence
        // the second wait.
        AppRule.waitUntil(profile::isFinishing, 10_000);
        AppRule.waitUntil(() -> "小明妈妈".equals(SPEngine.INSTANCE.getUserInfo().getNickName()), 5000);
        assertEquals(2, SPEngine.INSTANCE.getUserInfo().getGender());
        assertEquals("1990-05-03", SPEngine.INSTANCE.getUserInfo().getBirthday());
        String avatar = SPEngine.INSTANCE.getUserInfo().getAvatarAddress();
        // Stripping the scheme and host from the avatar URL gives the key of the backend's upload
        // store; non-null means the picture was uploaded there.
        assertNotNull(AppRule.backend().upload().file(avatar.replaceFirst("^http://[^/]+/", "")));
        // back on Me the new name shows
        Activity me = meTab();
        assertEquals("小明妈妈", text(me, R.id.tv_nick));
    }

    @Test
    public void sendFeedbackWithTextAndPictures() throws Exception {
        AppRule.signInWithRobot("13800100023");
        Activity feedback = AppRule.start(new Intent(AppRule.app(), FeedBackActivity.class));
        type(feedback, R.id.et_opinion, "音量调不大");
        // The counter shows the characters left: 140 minus the 5 typed gives 135.
        assertEquals(String.valueOf(140 - 5), text(feedback, R.id.tv_count));
        shadowOf(AppRule.app()).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
        ((FeedBackActivity) feedback).mFootView.performClick();
        pick(1);
        // Both files answer the single picker request as one multi-select result.
        answerPicker(feedback, picture("a.png", Color.BLUE), picture("b.png", Color.GREEN));
        click(feedback, R.id.tv_commit);
        awaitToast("反馈成功");
        assertTrue(feedback.isFinishing());
        List<Map<String, Object>> all = AppRule.backend().feedbacks();
        // The newest feedback is the last one in the backend's list.
        Map<String, Object> mine = all.get(all.size() - 1);
        assertEquals("音量调不大", mine.get("content"));
        assertEquals(2, ((List<?>) mine.get("img_urls")).size());
    }

    @Test
    public void customerServiceShowsItsContactsAndLeadsToFeedback() {
        AppRule.signInWithRobot("13800100024");
        Activity main = meTab();
        Intent[] help = new Intent[1];
        AppRule.waitUntil(() -> {
            main.findViewById(R.id.cl_feedback).performClick();
            help[0] = next(main);
            return help[0] != null && help[0].getComponent().getClassName().equals(UserHelpActivity.class.getName());
        }, 5000);
        Activity service = AppRule.start(help[0]);
        assertEquals("客服微信：xhb_kefu", text(service, R.id.tv_wx));
        assertEquals("客服电话：400-800-1234", text(service, R.id.tv_phone));
        assertEquals("微信公众号搜索“关注公众号：小伙伴乐园”", text(service, R.id.tv_tip1));
        click(service, R.id.tv_go_feedback);
        assertOpens(FeedBackActivity.class, next(service));
    }

    @Test
    public void settingsClearCacheAboutSafetyAndUpdateCheck() throws Exception {
        AppRule.signInWithRobot("13800100025");
        Activity main = meTab();
        click(main, R.id.cl_setting);
        Intent toSettings = next(main);
        new File(AppRule.app().getCacheDir(), "old.bin").createNewFile();
        // A 300,000-byte cache file makes the size label non-zero, and it is written before the
        // settings screen starts so that the first size reading includes it.
        java.nio.file.Files.write(new File(AppRule.app().getCacheDir(), "old.bin").toPath(), new byte[300_000]);
        Activity settings = AppRule.start(toSettings);
        assertEquals("1.0", text(settings, R.id.tv_version));
        assertTrue(!text(settings, R.id.tv_file_size).startsWith("0.0"));
        click(settings, R.id.cl_cache);
        // Clearing asks for confirmation first; the OK button of that dialog starts it.
        clickInDialog(R.id.dialog_text_ok);
        AppRule.waitUntil(() -> {
            // Each check idles the main looper for a virtual second so that delayed updates of the
            // size label run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return "0.0MB".equals(text(settings, R.id.tv_file_size));
        }, 5000);
        assertTrue(!new File(AppRule.app().getCacheDir(), "old.bin").exists());

        click(settings, R.id.cl_about);
        Activity about = AppRule.start(next(settings));
        assertEquals("V 1.0", text(about, R.id.tv_version));
        click(settings, R.id.cl_safety);
        Activity safety = AppRule.start(next(settings));
        // The safety screen masks the signed-in phone, keeping the first three and last four
        // digits and starring the middle four.
        assertEquals("138****0025", text(safety, R.id.tv_phone_hint));

        // the backend offers 1.0: already the newest
        shadowOf(AppRule.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // With the backend offering the installed version, the check's dialog carries tv_close,
        // not tv_sure.
        click(settings, R.id.cl_version);
        AppRule.waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_close) != null, 5000);
        clickInDialog(R.id.tv_close);
        // an older app gets the new-version dialog and the red dot
        shadowOf(AppRule.app().getPackageManager()).getInternalMutablePackageInfo(AppRule.app().getPackageName()).versionName = "0.9";
        click(settings, R.id.cl_version);
        AppRule.waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_sure) != null, 5000);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_version_tip).getVisibility());
        // updating downloads the new package, resuming the part a cut connection left, and hands it to the installer
        String url = call(null, "GET", "robot-common/version/upgrade", null).getAsJsonObject("res_data")
                .getAsJsonObject("version_info").get("version_url").getAsString();
        byte[] apk;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            apk = in.readAllBytes();
        }
        java.lang.reflect.Method tmpDir = Class.forName("com.dralevo.robot.net.download.DownLoadUtils").getDeclaredMethod("getTmpDir");
        tmpDir.setAccessible(true);
        // The partial download is named by the MD5 of the URL's MD5 plus .tmp in DownLoadUtils'
        // temp directory, and the finished file by the URL's MD5 plus .apk in the app cache
        // directory; the test computes both names the same way.
        java.nio.file.Path part = new File((File) tmpDir.invoke(null), MD5.getMD5(MD5.getMD5(url)) + ".tmp").toPath();
        File saved = new File(FileUtilKt.getAppCacheDir(), MD5.getMD5(url) + ".apk");
        // Seeding the part with the first 50 bytes stands for a download cut short; after the
        // update the saved file must still equal the whole package.
        java.nio.file.Files.write(part, Arrays.copyOf(apk, 50));
        clickInDialog(R.id.tv_sure);
        Intent[] install = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        AppRule.waitUntil(() -> (install[0] = shadowOf(AppRule.app()).getNextStartedActivity()) != null, 10_000);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(saved.toPath()));
        // a server that streams the whole package without a length: it replaces the part and is read to its end
        saved.delete();
        // The saved package was deleted and the 50-byte part is written back, so the next update
        // must download again.
        java.nio.file.Files.write(part, Arrays.copyOf(apk, 50));
        AppRule.backend().streaming("media/app.apk");
        click(settings, R.id.cl_version);
        AppRule.waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_sure) != null, 5000);
        clickInDialog(R.id.tv_sure);
        AppRule.waitUntil(() -> shadowOf(AppRule.app()).getNextStartedActivity() != null, 10_000);
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(saved.toPath()));
    }
}
