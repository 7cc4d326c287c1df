/*
 * Runs the sign-in screens under Robolectric against the backend AppRule exposes: SMS code with
 * its countdown, WeChat sign-in that first binds a phone, and password sign-in with a wrong and
 * then the right password. It also covers setting a password when the account has none, changing
 * it from Account and Safety, and the agreement, privacy and guide pages. codeFor reads each sent
 * code back from the backend, so the tests type exactly what was sent. A successful sign-in is
 * checked by the RobotListActivity intent it starts and by the stored login flag.
 */
package com.dralevo.robot.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.login.BindPhoneActivity;
import com.dralevo.robot.ui.login.LoginActivity;
import com.dralevo.robot.ui.login.PwdLoginActivity;
import com.dralevo.robot.ui.login.SetPwdActivity;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.ui.mine.AccountsSafetyActivity;
import com.dralevo.robot.ui.mine.WebActivity;
import com.dralevo.robot.util.SPEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A5-A9: signing in by SMS code, WeChat and password, setting the password, the agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        // Each test starts from the state loggedOut sets, independent of what earlier tests
        // stored.
        loggedOut();
    }

    private static Activity login() {
        // Starts LoginActivity directly, without going through the main screen.
        return AppRule.start(new Intent(AppRule.app(), LoginActivity.class));
    }

    /**
     * Taps the get-code view, polls the backend until it holds a code for this phone, and returns
     * that code, so the caller always types the code actually sent.
     */
    private static String codeFor(Activity screen, String phone) {
        click(screen, R.id.tv_get_code);
        AppRule.waitUntil(() -> AppRule.backend().lastCode(phone) != null, 5000);
        return AppRule.backend().lastCode(phone);
    }

    /**
     * Compares by class name because the started Intent carries only a ComponentName.
     */
    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        // Settles after each test so work a test started does not spill into the next.
        AppRule.settle();
    }

    @Test
    public void smsCodeLoginCountsDownRefusesAWrongCodeAndOpensTheRobotList() {
        String phone = "13800100001";
        Activity login = login();
        type(login, R.id.edit_phone, phone);
        String code = codeFor(login, phone);
        // Waiting for the button to be disabled means the countdown has begun, so the label is not
        // read before it changes.
        AppRule.waitUntil(() -> !login.findViewById(R.id.tv_get_code).isEnabled(), 5000);
        assertEquals("60s", text(login, R.id.tv_get_code));
        // Advancing the main looper's clock by 1 s moves the label from 60s to 59s, one step per
        // second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", text(login, R.id.tv_get_code));

        // Chooses a code that cannot match: if the sent code is 000000 it types 111111, otherwise
        // 000000.
        type(login, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.tv_login);
        // A wrong code shows a toast and leaves the login flag false; the same screen is then
        // reused with the right code.
        awaitToast("验证码错误");
        assertFalse(SPEngine.INSTANCE.getLoginState());

        type(login, R.id.edit_code, code);
        click(login, R.id.tv_login);
        Intent next = waitNext(login);
        assertOpens(RobotListActivity.class, next);
        // The robot list opens with common_list set to wifi_pwd, the same extra checked after
        // password sign-in.
        assertEquals("wifi_pwd", next.getStringExtra("common_list"));
        assertTrue(SPEngine.INSTANCE.getLoginState());
        assertEquals(phone, SPEngine.INSTANCE.getUserInfo().getPhone());

        // Sixty more seconds, 61 since the count began, end the countdown, and the view shows the
        // get-code text again even after sign-in has moved on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(login.getString(R.string.login_get_code), text(login, R.id.tv_get_code));
    }

    @Test
    public void wechatLoginWithoutPhoneBindsOneThenOpensTheRobotList() {
        String phone = "13800100002", wechatUser = "wx-13800100002";
        Activity login = login();
        // WeChat answers the auth request with a code for this WeChat user
        Activity entry = AppRule.start(wechatAnswer(0, wechatUser));
        // The WeChat entry screen finishes itself at once; the next activity started from the
        // login screen is the phone-binding screen.
        assertTrue(entry.isFinishing());
        Activity bind = AppRule.start(waitNext(login));
        assertTrue(bind instanceof BindPhoneActivity);
        // A WeChat user with no phone is not logged in until a phone is bound.
        assertFalse(SPEngine.INSTANCE.getLoginState());

        type(bind, R.id.edit_phone, phone);
        // The code is requested from the bind screen itself, for the phone being bound.
        type(bind, R.id.edit_code, codeFor(bind, phone));
        click(bind, R.id.tv_sure);
        assertOpens(RobotListActivity.class, waitNext(bind));
        assertTrue(SPEngine.INSTANCE.getLoginState());
        // the profile is the WeChat one (the sns stand-in's nickname is the account)
        AppRule.waitUntil(() -> wechatUser.equals(SPEngine.INSTANCE.getUserInfo().getNickName()), 5000);
        assertEquals(phone, SPEngine.INSTANCE.getUserInfo().getPhone());
    }

    @Test
    public void passwordLoginOpensTheRobotList() throws Exception {
        String phone = "13800100003";
        // Gives the phone a password before the UI runs, so both the wrong and the right attempt
        // reach an account that has one.
        Account.setPassword(phone, "secret3");
        Activity login = login();
        click(login, R.id.tv_pwd_login);
        Activity pwd = AppRule.start(next(login));
        type(pwd, R.id.edit_phone, phone);
        type(pwd, R.id.edit_pwd, "wrong");
        click(pwd, R.id.tv_login);
        // A wrong password shows a toast and keeps the screen open; the right one is then typed
        // into the same field.
        awaitToast("密码错误");
        type(pwd, R.id.edit_pwd, "secret3");
        click(pwd, R.id.tv_login);
        Intent next = waitNext(pwd);
        assertOpens(RobotListActivity.class, next);
        assertEquals("wifi_pwd", next.getStringExtra("common_list"));
        assertTrue(SPEngine.INSTANCE.getLoginState());
        // The login screen that led here is finished as well as the password screen.
        assertTrue(login.isFinishing());
        // the profile is loaded and the app joins IM (where a robot's bind notice reaches it)
        AppRule.waitForIm();
    }

    @Test
    public void passwordLoginWithoutPasswordOffersToSetOne() {
        String phone = "13800100004";
        // Starts the password screen directly, for a phone that has no password.
        Activity pwd = AppRule.start(new Intent(AppRule.app(), PwdLoginActivity.class));
        type(pwd, R.id.edit_phone, phone);
        type(pwd, R.id.edit_pwd, "whatever");
        click(pwd, R.id.tv_login);
        // the wait dialog shows first; then the offer
        AppRule.waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.dialog_text_ok) != null, 5000);
        clickInDialog(R.id.dialog_text_ok);
        Activity set = AppRule.start(next(pwd));
        assertTrue(set instanceof SetPwdActivity);
        // The hint masks the middle four digits, so 13800100004 appears as 138****0004.
        assertEquals(set.getString(R.string.set_pwd_phone_hint, "138****0004"), text(set, R.id.tv_phone_hint));
        type(set, R.id.edit_code, codeFor(set, phone));
        type(set, R.id.edit_pwd, "secret4");
        click(set, R.id.tv_sure);
        assertOpens(RobotListActivity.class, waitNext(set));
        assertTrue(SPEngine.INSTANCE.getLoginState());
        // The password flag is polled rather than asserted at once, so a profile update that
        // arrives after the robot list opens still passes.
        AppRule.waitUntil(() -> SPEngine.INSTANCE.getUserInfo().isSetPassword(), 5000);
    }

    @Test
    public void changingThePasswordInAccountAndSafetyLogsOut() throws Exception {
        String phone = "13800100005";
        AppRule.signIn(phone);
        // Waits for the stored phone to match, so the safety screen reads a loaded profile.
        AppRule.waitUntil(() -> phone.equals(SPEngine.INSTANCE.getUserInfo().getPhone()), 5000);
        Activity safety = AppRule.start(new Intent(AppRule.app(), AccountsSafetyActivity.class));
        // With no password yet, the hint shows no_set_pwd, and tapping the row opens the
        // set-password screen.
        assertEquals(safety.getString(R.string.no_set_pwd), text(safety, R.id.tv_pwd_hint));
        click(safety, R.id.cl_pwd);
        Activity set = AppRule.start(next(safety));
        type(set, R.id.edit_code, codeFor(set, phone));
        type(set, R.id.edit_pwd, "secret5");
        click(set, R.id.tv_sure);
        // Setting a password here ends the session: the login flag is cleared and MainActivity is
        // started.
        AppRule.waitUntil(() -> !SPEngine.INSTANCE.getLoginState(), 5000);
        assertOpens(MainActivity.class, shadowOf(AppRule.app()).getNextStartedActivity());
        // the new password signs in
        assertEquals("0", Account.passwordLogin(phone, "secret5"));
    }

    @Test
    public void agreementPrivacyAndManualOpenInTheWebScreen() {
        Activity main = Account.launch();
        // Expected page URLs are this base plus a web_id or guide_id query parameter.
        String domain = base() + "web/page";
        // from the login screen the Me tab asks for
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        Activity login = AppRule.start(next(main));
        click(login, R.id.tv_user_agreement);
        Activity web = AppRule.start(next(login));
        assertTrue(web instanceof WebActivity);
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_center_text)).getText().toString());
        // The user agreement opens WebActivity with its title and loads web_id=1.
        assertEquals(domain + "?web_id=1", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // from About, both links
        Activity about = AppRule.start(new Intent(AppRule.app(), com.dralevo.robot.ui.mine.AboutActivity.class));
        click(about, R.id.tv_privacy_statement);
        // The privacy link is checked only through the intent it starts: the title in common_list
        // and the URL with web_id=2 in common_key.
        Intent privacy = next(about);
        assertEquals("隐私权限", privacy.getStringExtra("common_list"));
        assertEquals(domain + "?web_id=2", privacy.getStringExtra("common_key"));
        // the user manual lists the guides; a guide opens its page
        Activity guides = AppRule.start(new Intent(AppRule.app(), com.dralevo.robot.ui.mine.UserGuideActivity.class));
        android.support.v7.widget.RecyclerView list = guides.findViewById(R.id.mRecyclerView);
        // The guide list fills after a reply, so the wait requires exactly three items before a
        // row is used.
        AppRule.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 5000);
        list.measure(0, 0);
        // Measuring and laying out the RecyclerView by hand, at 1000 by 2000, makes it create row
        // views; without a layout, findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1000, 2000);
        // Adapter position 1 is the second guide; its intent must carry that guide's title and
        // guide_id=2.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title).performClick();
        Intent guide = next(guides);
        assertEquals("如何邀请家人", guide.getStringExtra("common_list"));
        assertEquals(domain + "?guide_id=2", guide.getStringExtra("common_key"));
    }
}
