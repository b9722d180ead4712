/*
 * Drives the account pages end to end through JobTest's helpers. Each test seeds users on sServer,
 * walks from the splash page to the login, register or forgot-password page, types into fields,
 * clicks, and then waits for a toast or for the next started activity. Results are checked in
 * three places: the page that opens, the values saved in CoreSP, and the user records that sServer
 * holds. Most tests begin with loginPage, which starts FlashActivity and ticks the agreement
 * checkbox.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.cydevex.woniuguanjia.activitys.FlashActivity;
import com.cydevex.woniuguanjia.activitys.LoginActivity;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.cydevex.woniuguanjia.activitys.RegisterActivity;
import com.cydevex.woniuguanjia.activitys.change.password.ForgetPasswordActivity;
import com.cydevex.woniuguanjia.greendao.UserTableDao;
import com.cydevex.woniuguanjia.sqlite.UserTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jake.yang.core.library.utils.preferences.CoreSP;

/** J5 log in, J6 register, J7 reset the password, J9 forced sign-out on a bad token. */
public class AccountTest extends JobTest {

    /** The login page as a new user reaches it: splash, no stored login. */
    private LoginActivity loginPage() {
        // With no saved login, the splash page starts LoginActivity, and next starts it from the
        // app's own intent.
        start(FlashActivity.class);
        LoginActivity login = next(LoginActivity.class);
        // The agreement checkbox is ticked before the tests make any login or link click from this
        // page.
        click(login, R.id.agreement_checkbox);
        return login;
    }

    /**
     * Fills both fields and clicks login without waiting, so callers follow it with waitForToast
     * or next.
     */
    private void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.edtLoginPhone, phone);
        type(login, R.id.edtLoginPassword, password);
        click(login, R.id.butLogin);
    }

    @Test
    public void logInSavesTheUserAndOpensTheMainPage() {
        sServer.addUser("13900010001", "pass1234", "acct1");
        LoginActivity login = loginPage();

        // The wrong password is tried first on the same page, so the later success shows that the
        // page still logs in after a refusal.
        logIn(login, "13900010001", "wrong999");
        waitForToast("密码错误");

        logIn(login, "13900010001", "pass1234");
        next(MainActivity.class);
        // Login saves the phone under user_signout and a token under sp_token, and that token must
        // equal the one in the user's UserTable row.
        assertEquals("13900010001", CoreSP.create().value("user_signout"));
        assertNotNull(CoreSP.create().value("sp_token"));
        // getDaoSession takes the phone, so the row is read from that user's own database, and
        // unique() returns the single matching row.
        UserTable row = SQLiteDaoFactory.create().getDaoSession("13900010001").getUserTableDao().queryBuilder()
                .where(UserTableDao.Properties.Phone.eq("13900010001")).unique();
        assertEquals(CoreSP.create().value("sp_token"), row.getToken());
    }

    @Test
    public void aMalformedPhoneOrPasswordShowsThePromptAndSendsNothing() {
        // both would log in if they reached the server
        sServer.addUser("1390001000", "pass1234", "acct2");
        sServer.addUser("13900010002", "pw", "acct2");
        LoginActivity login = loginPage();

        logIn(login, "1390001000", "pass1234");
        assertEquals("手机号长度不为11位！", ShadowToast.getTextOfLatestToast());
        logIn(login, "13900010002", "pw");
        assertEquals("密码长度6-20字符！", ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time let any request that was sent complete. With no started
        // activity and no saved token, neither login reached the server.
        idle(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(CoreSP.create().value("sp_token"));
    }

    @Test
    public void registerWithAnSmsCodeOpensTheMainPage() {
        sServer.addUser("13900010006", "pass1234", "acct6");
        click(loginPage(), R.id.tevRegister);
        RegisterActivity register = next(RegisterActivity.class);

        type(register, R.id.edtRegisterPhone, "13900010006");
        click(register, R.id.tevSendSms);
        // A phone that is already registered is refused at the SMS request.
        waitForToast("该手机号已注册");
        TextView send = register.findViewById(R.id.tevSendSms);
        // Advances the main looper one second at a time, at most 200 times, until the button shows
        // its idle label again, so that the next send is allowed.
        for (int i = 0; i < 200 && !"获取验证码".contentEquals(send.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the send button's countdown
        }

        type(register, R.id.edtRegisterPhone, "13900010003");
        click(register, R.id.tevSendSms);
        waitForToast("验证码已发送");
        type(register, R.id.edtRegisterPassword, "newpw123");
        // The x prefix makes a code that cannot match the one sent, so the wrong-code refusal is
        // seen before the right code is used.
        type(register, R.id.edtRegisterSms, "x" + sServer.lastSmsCode("13900010003"));
        click(register, R.id.butRegister);
        waitForToast("验证码错误");

        type(register, R.id.edtRegisterSms, sServer.lastSmsCode("13900010003"));
        click(register, R.id.butRegister);
        next(MainActivity.class);
        // the server keeps the MD5 the client sent, never the typed password
        assertEquals(CoreUtils.md5("newpw123").toLowerCase(), sServer.user("13900010003").password);
        // The registered phone is saved under sp_phone.
        assertEquals("13900010003", CoreSP.create().value("sp_phone"));
    }

    @Test
    public void resetThePasswordThenOnlyTheNewOneLogsIn() {
        sServer.addUser("13900010004", "oldpw123", "acct4");
        LoginActivity login = loginPage();
        click(login, R.id.tevForgetPassword);
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
        // texts() gathers the visible TextView texts, so this checks the page's title.
        assertTrue(texts(forget).contains("忘记密码"));

        type(forget, R.id.edtPhone, "13900010004");
        click(forget, R.id.tevForgetSendSms);
        waitForToast("验证码已发送");
        type(forget, R.id.edtPassword, "newpw456");
        type(forget, R.id.edtSms, sServer.lastSmsCode("13900010004"));
        click(forget, R.id.butForget);
        waitForToast("密码找回成功！");
        // The page has to close by itself after a successful reset.
        waitFor("the page closes", forget::isFinishing);
        assertEquals(CoreUtils.md5("newpw456").toLowerCase(), sServer.user("13900010004").password);

        // The login page from loginPage is still alive beneath, so logging in from it checks that
        // the old password is refused and the new one accepted.
        logIn(login, "13900010004", "oldpw123");
        waitForToast("密码错误");
        logIn(login, "13900010004", "newpw456");
        next(MainActivity.class);
    }

    @Test
    public void aReplacedTokenShowsTheExitDialogWhoseOkSignsOut() {
        // loggedIn stores a token the way the app does, so the splash page goes straight to
        // MainActivity.
        loggedIn("13900010005", "pass1234");
        sServer.login("13900010005", "pass1234");   // a login elsewhere replaces the saved token
        start(FlashActivity.class);
        MainActivity main = next(MainActivity.class);

        // The dialog is matched by its OK view, and all three checks are needed because the latest
        // dialog may be a different one or may already be closed.
        waitFor("exit dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tevOk) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tevOk).performClick();
        // 300 ms of looper time let the OK click's work run before the checks.
        idle(Duration.ofMillis(300));
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        // Signing out removes user_signout, which login had set to the phone.
        assertNull(CoreSP.create().value("user_signout"));
    }
}
