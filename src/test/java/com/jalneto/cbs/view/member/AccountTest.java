/*
 * Tests login, registration, session renewal, password changes and settings through the real
 * member screens, and then each form's validation toasts. Screens are built from the intents
 * earlier screens started. Every screen built through open is tracked in a static list and
 * destroyed after the test, so timers it started do not run into later tests. await turns the
 * models' callback calls into a call that returns a reply or throws, and Member.member, the static
 * logged-in member, is checked to see when a flow signs the user out.
 */
package com.jalneto.cbs.view.member;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.svr.Coin;
import com.jalneto.cbs.proto.CarModelProtos;
import com.jalneto.cbs.proto.CardProtos;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import backend.Backend;

import static com.jalneto.cbs.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, registering, an expired session, passwords and settings, then the forms' rules. */
public class AccountTest extends AppTest {
    /**
     * The member the tests act as; backend lookups through Backend.member use the same number.
     */
    static final String ME = "13800138000";

    // helpers, shared with MemberCentreTest

    /** The intent `from` started, which must be for `type`. */
    static Intent started(Activity from, Class<?> type) {
        // Removes the next started intent from the queue. If nothing was started, getComponent is
        // called on null and the test fails there.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Static so the helpers can be shared; closeAll empties it after every test.
     */
    static List<ActivityController<?>> opened = new ArrayList<>();

    /** The screen `from` started, built from its intent. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // The controller is kept, not just the activity, so closeAll can drive the screen through
        // its later lifecycle steps.
        ActivityController<T> c = Robolectric.buildActivity(type, started(from, type)).setup();
        opened.add(c);
        return c.get();
    }

    /** Opened screens are destroyed as the system would, which ends their SMS-code countdowns. */
    @After
    public void closeScreens() {
        closeAll();
    }

    static void closeAll() {
        // The pause, stop, destroy order follows the system's own; clearing the list afterwards
        // keeps the next test from destroying the same screens again.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    /** Types into fields: id, text, id, text, ... */
    static void type(Activity a, Object... idText) {
        // Arguments come in id and text pairs: each id must be an Integer and each text a String,
        // and an odd trailing id throws out of bounds.
        for (int i = 0; i < idText.length; i += 2) ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }


    /** Runs a model call and waits for its reply; a failure fails the test. */
    @SuppressWarnings("unchecked")
    static <T> T await(Consumer<RequestListener<T>> call) {
        // A null slot means no reply yet. A successful null reply is stored as "" so the wait
        // still ends, and a failure is stored as an AssertionError.
        Object[] r = {null};
        call.accept(new RequestListener<T>() {
            public void onSuccess(int transID, T res) { r[0] = res == null ? "" : res; }
            public void onFailed(int transID, ExceptionProtos.ExceptionRes e) { r[0] = new AssertionError(e.getMsg()); }
        });
        waitFor(() -> r[0] != null);
        // The error is thrown here on the test's own thread, where JUnit reports it, rather than
        // inside the listener.
        if (r[0] instanceof AssertionError) throw (AssertionError) r[0];
        // The "" marker turns back into null for the caller.
        return r[0] instanceof String ? null : (T) r[0];
    }

    /** The home screen, its member button clicked: the login screen, or the centre when logged in. */
    static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(1).performClick();
        return home;
    }

    static LoginActivity loginScreen() {
        return open(home(), LoginActivity.class);
    }

    static ActivityController<MemberActivity> centre() {
        // Login comes first, so the member button starts MemberActivity rather than the login
        // screen. The controller is returned so tests can drive the centre's lifecycle, as the
        // expired-session test does.
        login();
        return Robolectric.buildActivity(MemberActivity.class, started(home(), MemberActivity.class)).setup();
    }

    // what a user does

    @Test
    public void logsInWithMobileAndPassword() {
        LoginActivity login = loginScreen();
        // 123456 is the member's password at the start; the password tests below change it.
        type(login, username_et, ME, password_et, "123456");
        click(login, login_btn);
        toast("登录成功");
        assertEquals("张先生", Member.member.getTrueName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logsInWithAnSmsCode() {
        LoginActivity login = loginScreen();
        type(login, username_et, ME);
        // ck_login_btn switches the form to SMS-code login, and only then does get_code_btn send a
        // code, which Backend.lastSmsCode reads back.
        click(login, ck_login_btn);
        click(login, get_code_btn);
        toast("发送成功");
        type(login, code_et, Backend.lastSmsCode(ME));
        click(login, login_btn);
        toast("登录成功");
        assertEquals(ME, Member.member.getMobileNum());
    }

    @Test
    public void registers() {
        LoginActivity login = loginScreen();
        click(login, reg_btn);
        RegisterActivity reg = open(login, RegisterActivity.class);
        type(reg, username_et, "13900000001");
        click(reg, get_code_btn);
        toast("发送成功");
        type(reg, code_et, Backend.lastSmsCode("13900000001"), password_et, "abc123");
        click(reg, reg_btn);
        toast("注册成功");
        // After registering, home is started with exactly FLAG_ACTIVITY_CLEAR_TOP and no other
        // flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(reg, MainActivity.class).getFlags());
        assertEquals("13900000001", Member.member.getMobileNum());
        // A newly registered member starts with a card balance of 2.
        assertEquals(2, Backend.member("13900000001").getCardBalance());
    }

    @Test
    public void anExpiredSessionLogsInAgainAndResends() {
        ActivityController<MemberActivity> ctl = centre();
        MemberActivity centre = ctl.get();
        // Redeeming the code raises the backend balance to 550 while the centre still shows the
        // old value; the sessions are then expired before the restart.
        await((RequestListener<CardProtos.ConvertRes> l) -> new Coin().convert(centre, "CB20250001", "8866", l));
        Backend.expireSessions();
        // The stop and start are what make the centre ask for the balance again, which is the
        // first call to meet the expired session.
        ctl.pause().stop().start();
        // 90004 meets 10008; the stored login signs in again and the call is sent again
        waitFor(() -> text(centre, coin_tv).equals("550"));
    }

    @Test
    public void changesTheLoginPassword() {
        MemberActivity centre = centre().get();
        click(centre, loginpassword_btn);
        PwdUpdateActivity upd = open(centre, PwdUpdateActivity.class);
        type(upd, old_pwd_et, "123456", pwd_et, "654321", rep_pwd_et, "654321");
        click(upd, upd_btn);
        toast("修改成功");
        started(upd, MainActivity.class);
        // A successful change logs the member out and clears the stored password; the login with
        // the new one below must succeed, or await throws.
        assertNull(Member.member);
        assertEquals("", Member.getDefaultLogin().getPassWord());
        await((RequestListener<MemberProtos.LoginRes> l) -> new Member().login(upd, ME, "654321", null, true, l));
    }

    @Test
    public void setsAndChangesThePayPassword() {
        MemberActivity centre = centre().get();
        payPassword(centre, "888888", "666666");
        // a new member has none yet: the old-password field is hidden and the first one is set
        await((RequestListener<MemberProtos.GetCodeRes> l) -> new Member().getCode(centre, "13900000003", 1, l));
        await((RequestListener<MemberProtos.RegRes> l) -> new Member().reg(centre, "13900000003", "abc123", Backend.lastSmsCode("13900000003"), l));
        assertEquals(View.GONE, payPassword(centre, "", "246810").findViewById(old_pwd_et).getVisibility());
        assertTrue(Member.member.getHasPayPwd() && Backend.member("13900000003").getHasPayPwd());
    }

    static PwdUpdateActivity payPassword(MemberActivity centre, String old, String pwd) {
        click(centre, paypassword_btn);
        PwdUpdateActivity upd = open(centre, PwdUpdateActivity.class);
        type(upd, old_pwd_et, old, pwd_et, pwd, rep_pwd_et, pwd);
        click(upd, upd_btn);
        toast("修改成功");
        // Clearing the toasts means the next check sees only toasts shown after this point.
        ShadowToast.reset();
        assertTrue(upd.isFinishing());
        return upd;
    }

    @Test
    public void resetsPasswordsBySmsCode() {
        MemberActivity centre = centre().get();
        // The pay password is reset first because resetting the login password starts home and
        // ends the session, which the assertNull after the loop checks; resetting the pay password
        // only finishes the screen.
        for (int type : new int[] {2, 1}) {
            click(centre, type == 1 ? loginpassword_btn : paypassword_btn);
            PwdUpdateActivity upd = open(centre, PwdUpdateActivity.class);
            click(upd, forget_pwd_btn);
            ForgetPasswordActivity reset = open(upd, ForgetPasswordActivity.class);
            // The reset screen shows the member's mobile number with the middle digits masked.
            assertEquals("138*****000", text(reset, mobile_tv));
            click(reset, get_code_btn);
            toast("发送成功");
            type(reset, code_et, Backend.lastSmsCode(ME), pwd_et, "135790", rep_pwd_et, "135790");
            click(reset, upd_btn);
            toast("修改成功");
            if (type == 2) assertTrue(reset.isFinishing());
            else started(reset, MainActivity.class);
            ShadowToast.reset();
        }
        assertNull(Member.member);
        await((RequestListener<MemberProtos.LoginRes> l) -> new Member().login(centre, ME, "135790", null, true, l));
    }

    @Test
    public void clearsCachedDataAndChecksTheVersion() throws Exception {
        MemberActivity centre = centre().get();
        click(centre, set_btn);
        SetActivity set = open(centre, SetActivity.class);
        assertEquals("当前版本：1.0", text(set, version_tv));
        // A file is put into the cache directory so the clean button can be seen removing it.
        File junk = new File(set.getCacheDir(), "junk.txt");
        assertTrue(junk.createNewFile());
        click(set, clean_btn);
        toast("清理完成");
        assertFalse(junk.exists());
        click(set, version_check);
        // The version check finishes after the click returns, hence the wait for the label.
        waitFor(() -> text(set, version_tv).equals("最新版本"));
    }

    @Test
    public void logsOut() {
        MemberActivity centre = centre().get();
        CarAndAddrTest.seedCar("川A12345");
        // Loading the list fills the app's car cache with this member's car before logging out.
        await((RequestListener<CarModelProtos.GetCarModelListRes> l) -> new CarModel().loadCarModel(centre, l));
        click(centre, set_btn);
        SetActivity set = open(centre, SetActivity.class);
        click(set, logout_btn);
        toast("注销成功");
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(set, MainActivity.class).getFlags());
        assertNull(Member.member);
        assertEquals("", Member.getDefaultLogin().getPassWord());
        // the next member on this phone is not shown the cars of the one who left
        await((RequestListener<MemberProtos.GetCodeRes> l) -> new Member().getCode(set, "13900000001", 1, l));
        await((RequestListener<MemberProtos.RegRes> l) -> new Member().reg(set, "13900000001", "abc123", Backend.lastSmsCode("13900000001"), l));
        assertEquals(0, await((RequestListener<CarModelProtos.GetCarModelListRes> l) -> new CarModel().loadCarModel(set, l)).getCarModelsCount());
    }

    // rules

    @Test
    public void theLoginFormChecksItsFields() {
        LoginActivity login = loginScreen();
        // A 10-digit number is refused first; with a valid number, a 5-character password is
        // refused next. Switching to code login then asks for the missing code.
        type(login, username_et, "1380013800", password_et, "123456");
        click(login, login_btn);
        toast("请输入正确的手机号码");
        type(login, username_et, ME, password_et, "12345");
        click(login, login_btn);
        toast("请输入至少6位的密码");
        click(login, ck_login_btn);
        click(login, login_btn);
        toast("请输入验证码");
        assertNull(Member.member);
    }

    @Test
    public void theRegisterAndPasswordFormsCheckTheirFields() {
        // Built on its own, without the login screen, to check that registering without an SMS
        // code is refused before any request is sent.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, username_et, "13900000002", password_et, "abc123");
        click(reg, reg_btn);
        toast("请输入验证码");
        login();
        // Type 1 is the login-password form. Its checks run in order: mismatched repeats, then a
        // new password equal to the old one, then the backend's wrong-old-password answer.
        PwdUpdateActivity upd = Robolectric.buildActivity(PwdUpdateActivity.class, new Intent().putExtra("type", 1)).setup().get();
        type(upd, old_pwd_et, "123456", pwd_et, "654321", rep_pwd_et, "654320");
        click(upd, upd_btn);
        toast("两次输入密码不一致");
        type(upd, pwd_et, "123456", rep_pwd_et, "123456");
        click(upd, upd_btn);
        toast("旧密码与新密码不能一致");
        type(upd, old_pwd_et, "000000");
        click(upd, upd_btn);
        toast("原密码错误");
        // Built with no extras, the reset screen still refuses mismatched repeats before asking
        // the backend.
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(reset, code_et, "123456", pwd_et, "654321", rep_pwd_et, "654320");
        click(reset, upd_btn);
        toast("两次输入密码不一致");
    }

    @Test
    public void anExpiredSessionIsResentOnceElseTheLoginScreenOpens() {
        login();
        Backend.expireSessions();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A success adds 1 and a failure adds 100, so the total shows both how many replies came
        // and which kind.
        int[] calls = {0};
        new Coin().property(a, new RequestListener<CardProtos.PropertyRes>() {
            public void onSuccess(int transID, CardProtos.PropertyRes res) { calls[0]++; }
            public void onFailed(int transID, ExceptionProtos.ExceptionRes e) { calls[0] += 100; }
        });
        waitFor(() -> calls[0] > 0);
        // The extra half second gives a second resend time to arrive; a total of exactly 1 means
        // one retry and one success.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(1, calls[0]);
        // the password was reset elsewhere: the stored one fails, and the login screen opens
        MemberProtos.MemberBuf me = Member.member;
        Member.member = null;
        await((RequestListener<MemberProtos.GetCodeRes> l) -> new Member().getCode(a, ME, 3, l));
        await((RequestListener<MemberProtos.FindPwdRes> l) -> new Member().findPwd(a, 3, ME, Backend.lastSmsCode(ME), "246800", l));
        Member.member = me;
        // A null listener is passed: only the toast and the started login screen show the outcome.
        new Coin().property(a, null);
        toast("用户名已过期，请重新登录！");
        started(a, LoginActivity.class);
        assertNull(Member.member);
        // no stored password now (the failed login cleared it): the login screen opens at once
        Member.member = me;
        new Coin().property(a, null);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        started(a, LoginActivity.class);
    }
}
