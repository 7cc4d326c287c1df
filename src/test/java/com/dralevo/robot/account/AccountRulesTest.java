/*
 * Exercises the edge cases of the sign-in and account screens against the local backend that
 * AppRule serves. The cases are refused form input, WeChat replies, notification taps with no
 * screen open, IM reconnection after a dropped link, partial profile saves, feedback retries after
 * failed uploads and submits, and clearing an empty cache. Each test starts from Account.loggedOut
 * and ends with AppRule.settle, so state from one test does not carry into the next. The helpers
 * from Views and Account type, click, wait for toasts and read which screen each activity started.
 */
package com.dralevo.robot.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.login.LoginActivity;
import com.dralevo.robot.ui.login.PwdLoginActivity;
import com.dralevo.robot.ui.login.SetPwdActivity;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.ui.mine.PersonalInformationActivity;
import com.dralevo.robot.ui.mine.SettingActivity;
import com.dralevo.robot.ui.mine.WebActivity;
import com.dralevo.robot.ui.mine.feedback.FeedBackActivity;
import com.dralevo.robot.util.SPEngine;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.account.Account.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the start, sign-in and account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() {
        loggedOut();
    }

    /**
     * Only the component's class name is compared; extras are checked separately where a test
     * needs them.
     */
    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void loginFormsRefuseIncompleteInput() {
        Activity login = AppRule.start(new Intent(AppRule.app(), LoginActivity.class));
        // Ten digits, one short of a full number, so the code request is refused with a toast and
        // the backend records no code for this phone.
        type(login, R.id.edit_phone, "1380010000");
        click(login, R.id.tv_get_code);
        awaitToast("请输入正确的手机号");
        assertNull(AppRule.backend().lastCode("1380010000"));
        // After the refused request the login button is still disabled.
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());
        // WeChat is not on this phone
        click(login, R.id.image_login);
        awaitToast(login.getString(R.string.install_wx_first));

        Activity pwd = AppRule.start(new Intent(AppRule.app(), PwdLoginActivity.class));
        type(pwd, R.id.edit_phone, "13800100031");
        // An eleven-digit number but an empty password field, so the form stops at the password
        // check.
        click(pwd, R.id.tv_login);
        awaitToast("请输入密码");
        click(pwd, R.id.tv_find_pwd);
        // next(pwd) is the intent the find-password tap queued; AppRule.start turns it into a live
        // activity to work with.
        Activity set = AppRule.start(next(pwd));
        assertTrue(set instanceof SetPwdActivity);
        // The set-password form checks the code before the password: the empty code is refused
        // first, then, with a code filled in, the empty password.
        click(set, R.id.tv_sure);
        awaitToast("请填写验证码");
        type(set, R.id.edit_code, "123456");
        click(set, R.id.tv_sure);
        awaitToast("请填写密码");
        // None of the refused forms may have signed the user in.
        assertFalse(SPEngine.INSTANCE.getLoginState());
    }

    @Test
    public void wechatAnswers() {
        Activity login = AppRule.start(new Intent(AppRule.app(), LoginActivity.class));
        // the user cancels in WeChat
        AppRule.start(wechatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        awaitToast("已取消登陆");
        // A cancel shows a toast but starts no screen from the login activity.
        assertNull(next(login));
        // a WeChat account that already bound a phone goes straight to the robot list
        String phone = "13800100032", wechatUser = "wx-13800100032";
        // A first answer with this WeChat user starts a phone-binding screen from the login
        // activity, which the test then fills in.
        AppRule.start(wechatAnswer(0, wechatUser));
        Activity bind = AppRule.start(waitNext(login));
        type(bind, R.id.edit_phone, phone);
        click(bind, R.id.tv_get_code);
        // The code reaches the backend asynchronously after the tap, so the test waits until one
        // is recorded for this phone before typing it.
        AppRule.waitUntil(() -> AppRule.backend().lastCode(phone) != null, 5000);
        type(bind, R.id.edit_code, AppRule.backend().lastCode(phone));
        click(bind, R.id.tv_sure);
        // Binding is taken as done once the bind screen starts its next screen; that screen's
        // class is not checked here.
        waitNext(bind);
        // The app's statics are reset while the backend keeps its records, so the second answer
        // with the same WeChat user takes the already-bound path.
        loggedOut();
        Activity again = AppRule.start(new Intent(AppRule.app(), LoginActivity.class));
        AppRule.start(wechatAnswer(0, wechatUser));
        Intent next = waitNext(again);
        assertOpens(RobotListActivity.class, next);
        assertEquals("wifi_pwd", next.getStringExtra("common_list"));
        // On this pass no phone was typed, so the stored phone must come from the backend's reply.
        assertEquals(phone, SPEngine.INSTANCE.getUserInfo().getPhone());
        assertTrue(SPEngine.INSTANCE.getLoginState());
    }

    @Test
    public void notificationsWithoutAScreenOrLoggedOut() {
        // nothing open: the main screen starts with the target above it (the last started comes first here)
        String page = base() + "web/page?web_id=1";
        // SessionTest.notificationOpened wraps the JSON as an opened-notification broadcast;
        // msg_type 0 with link_type 1 and link_to asks for a web page titled by title.
        AppRule.app().sendBroadcast(SessionTest.notificationOpened(
                "{\"msg_type\":\"0\",\"link_type\":\"1\",\"link_to\":\"" + page + "\",\"title\":\"活动\"}"));
        AppRule.idle();
        Intent web = shadowOf(AppRule.app()).getNextStartedActivity();
        assertOpens(WebActivity.class, web);
        assertOpens(MainActivity.class, shadowOf(AppRule.app()).getNextStartedActivity());
        assertEquals("活动", web.getStringExtra("common_list"));
        assertEquals(page, web.getStringExtra("common_key"));
        // a notice without a link while logged out opens nothing
        AppRule.app().sendBroadcast(SessionTest.notificationOpened("{\"msg_type\":\"1\"}"));
        AppRule.idle();
        assertNull(shadowOf(AppRule.app()).getNextStartedActivity());
    }

    @Test
    public void aDroppedImConnectionIsRejoinedOnlyWhileLoggedIn() {
        AppRule.signIn("13800100036");
        // Connecting to IM is asynchronous, so the test waits for the flag before dropping the
        // link; otherwise the drop could race the first connect.
        AppRule.waitUntil(com.dralevo.robot.MyApplication.Companion::getConnectedIm, 5000);
        // the IM library reports the connection closed (no conflict): the app logs in again
        Intent closed = new Intent("com.talrera.common.action.dralevo_live_connection_closed_error")
                .setPackage(AppRule.app().getPackageName()).putExtra("conflict", false);
        // setPackage confines the broadcast to the app's own receivers.
        AppRule.app().sendBroadcast(closed);
        AppRule.idle();
        // The flag is cleared as soon as the broadcast is handled, while the reconnect comes
        // later, so it is awaited separately.
        assertFalse(com.dralevo.robot.MyApplication.Companion.getConnectedIm());
        AppRule.waitUntil(com.dralevo.robot.MyApplication.Companion::getConnectedIm, 5000);
        // logged out it stays off
        loggedOut();
        AppRule.app().sendBroadcast(closed);
        // There is no event to wait for when nothing should happen, so for one wall-clock second
        // the looper is idled again and again and the flag must stay false each time.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            AppRule.idle();
            assertFalse(com.dralevo.robot.MyApplication.Companion.getConnectedIm());
        }
    }

    @Test
    public void savingOnlyTheNameKeepsGenderAndAvatar() throws Exception {
        AppRule.signInWithRobot("13800100033");
        Activity profile = AppRule.start(new Intent(AppRule.app(), PersonalInformationActivity.class));
        click(profile, R.id.ctl_sex);
        // Row 1 of the gender dialog sets gender 2, the value the wait below uses to detect that
        // the first save finished.
        pick(1);
        // Both permissions are granted before the avatar tap, so the next screen answerPicker
        // waits for is the gallery picker.
        shadowOf(AppRule.app()).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
        click(profile, R.id.tv_head);
        // Row 1 of the picture dialog is the gallery; row 0, which takePhoto uses, is the camera.
        pick(1);
        answerPicker(profile, picture("face.png", Color.YELLOW));
        click(profile, R.id.tv_but);
        // Saving is asynchronous; gender 2 in SPEngine marks the first save as done, and the
        // avatar address stored then is kept for the comparison at the end.
        AppRule.waitUntil(() -> SPEngine.INSTANCE.getUserInfo().getGender() == 2, 10_000);
        String avatar = SPEngine.INSTANCE.getUserInfo().getAvatarAddress();

        Activity again = AppRule.start(new Intent(AppRule.app(), PersonalInformationActivity.class));
        // A profile opened again with no edits has its save button disabled.
        assertFalse(again.findViewById(R.id.tv_but).isEnabled());
        type(again, R.id.tv_name, "新名字");
        // Only the name changes in this save; the asserts after it check that the gender and
        // avatar from the first save survive.
        click(again, R.id.tv_but);
        AppRule.waitUntil(() -> "新名字".equals(SPEngine.INSTANCE.getUserInfo().getNickName()), 5000);
        assertEquals(2, SPEngine.INSTANCE.getUserInfo().getGender());
        assertEquals(avatar, SPEngine.INSTANCE.getUserInfo().getAvatarAddress());
    }

    @Test
    public void profileBackWithoutEditsClosesAndAPhotoAfterAPickIsSaved() throws Exception {
        AppRule.signInWithRobot("13800100271");
        Activity profile = AppRule.start(new Intent(AppRule.app(), PersonalInformationActivity.class));
        // A back press sent as a down and up key pair, with nothing edited, must finish the screen
        // directly.
        profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(profile.isFinishing());

        // a picture from the gallery, then a photo taken instead: the photo is the new avatar
        Activity again = AppRule.start(new Intent(AppRule.app(), PersonalInformationActivity.class));
        shadowOf(AppRule.app()).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
        click(again, R.id.tv_head);
        pick(1);
        answerPicker(again, picture("gallery.png", Color.GRAY));
        click(again, R.id.tv_head);
        // takePhoto picks row 0 and copies a cyan picture into the screen's mHeadFile before
        // returning the camera result, so this photo replaces the earlier gallery pick.
        takePhoto(again, Color.CYAN);
        click(again, R.id.tv_but);
        AppRule.waitUntil(again::isFinishing, 10_000);
        AppRule.waitUntil(() -> !SPEngine.INSTANCE.getUserInfo().getAvatarAddress().isEmpty(), 5000);
        // picture rewrites photo.png with the same colour and size, so the bytes the backend
        // stored under the avatar URL must match it exactly.
        assertArrayEquals(java.nio.file.Files.readAllBytes(picture("photo.png", Color.CYAN).toPath()), uploaded(SPEngine.INSTANCE.getUserInfo().getAvatarAddress()));
    }

    @Test
    public void feedbackOfTwoPhotosIsSentAgainAfterAFailedUploadAndAFailedSubmit() throws Exception {
        AppRule.signInWithRobot("13800100272");
        Activity feedback = AppRule.start(new Intent(AppRule.app(), FeedBackActivity.class));
        type(feedback, R.id.et_opinion, "两张照片");
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            ((FeedBackActivity) feedback).mFootView.performClick();
            takePhoto(feedback, color);
        }
        // the upload token of an earlier test is forgotten, so the upload asks the backend for one
        java.lang.reflect.Field token = Class.forName("com.dralevo.robot.net.FileUploadKt").getDeclaredField("imageUploadToken");
        token.setAccessible(true);
        token.set(null, null);
        // Requests to the upload-token path now fail, so the first submit must end with the
        // network-error toast and its progress dialog closed.
        AppRule.backend().failing("robot-common/qiniu/token");
        click(feedback, R.id.tv_commit);
        awaitToast(feedback.getString(R.string.network_error));
        assertFalse(dialog().isShowing());
        // the uploads go through, the feedback itself fails
        AppRule.backend().failing("robot-user/feedbacks");
        int sent = AppRule.backend().feedbacks().size();
        click(feedback, R.id.tv_commit);
        // The failed submit is over once its dialog closes; settle then drains any remaining work
        // before failing(null) turns the failures off for the third submit.
        AppRule.waitUntil(() -> !dialog().isShowing(), 10_000);
        AppRule.settle();
        AppRule.backend().failing(null);
        click(feedback, R.id.tv_commit);
        awaitToast("反馈成功");
        assertEquals(sent + 1, AppRule.backend().feedbacks().size());
        List<?> urls = (List<?>) AppRule.backend().feedbacks().get(sent).get("img_urls");
        assertEquals(2, urls.size());
        // The two stored images differ, so each photo was uploaded under its own URL rather than
        // one picture being sent twice.
        assertFalse(Arrays.equals(uploaded((String) urls.get(0)), uploaded((String) urls.get(1))));
    }

    private static byte[] uploaded(String url) {
        // The URL's scheme and host are stripped, leaving the path the backend's upload store
        // keeps the bytes under.
        return AppRule.backend().upload().file(url.replaceFirst("^http://[^/]+/", ""));
    }

    @Test
    public void feedbackNeedsTextAndAPicture() {
        AppRule.signInWithRobot("13800100034");
        Activity feedback = AppRule.start(new Intent(AppRule.app(), FeedBackActivity.class));
        assertFalse(feedback.findViewById(R.id.tv_commit).isEnabled());
        type(feedback, R.id.et_opinion, "没有图");
        // Text alone is not enough: the submit is refused with a toast and the screen stays open.
        click(feedback, R.id.tv_commit);
        awaitToast("请选择图片");
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void clearingAnEmptyCacheOnlySaysSo() {
        AppRule.signInWithRobot("13800100035");
        // Both the internal and external cache directories are emptied first; the external
        // directory and its listing can be null, hence the checks.
        for (File f : AppRule.app().getCacheDir().listFiles()) f.delete();
        File appCache = AppRule.app().getExternalCacheDir();
        if (appCache != null && appCache.listFiles() != null) for (File f : appCache.listFiles()) f.delete();
        Activity settings = AppRule.start(new Intent(AppRule.app(), SettingActivity.class));
        // Unlike the non-empty case in MeTest, no confirmation dialog is answered here; the tap
        // alone must produce the success toast.
        click(settings, R.id.cl_cache);
        awaitToast(settings.getString(R.string.clear_cache_suc));
    }
}
