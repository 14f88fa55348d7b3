/*
 * Checks two password flows against the test backend. The first is a reset from the
 * forget-password screen: the number must be registered, a code is sent, and the code, the new
 * password and its repeat are checked before the backend accepts them. The second is a change by a
 * logged-in user, which needs the current password. The SMS code is read from the backend through
 * AccountMethods.codeFor rather than a message. The logsIn helper then proves which password the
 * backend really holds by logging in from a fresh login screen.
 */
package com.belvalor.xiangla.ui;

import static com.belvalor.xiangla.ui.UserCenterRegisterTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AccountMethods;
import backend.Backend;

/** Jobs 4 and 5: a forgotten password set anew with a code, and a password changed when logged in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterPasswordTest extends AppHarness {

    /** Logs in from the login screen; true when it went on to home. */
    private static boolean logsIn(String phone, String password) {
        // A new login screen is built on each call, so earlier attempts leave no typed text or
        // state behind.
        UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class).setup().get();
        type(login, R.id.et_user, phone);
        type(login, R.id.et_password, password);
        // Clears the last toast, so the wait below ends only on the toast this attempt shows.
        ShadowToast.reset();
        click(login, R.id.btn_denglu);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Success must go on to start MainActivity. Any other outcome must be the
        // wrong-credentials toast, so an unexpected error fails here instead of returning false.
        if ("登录成功！".equals(ShadowToast.getTextOfLatestToast())) {
            waitForStart(login, MainActivity.class);
            return true;
        }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        return false;
    }

    /**
     * Types texts[i] into ids[i]. texts must have at least as many entries as ids, and any extra
     * texts are ignored.
     */
    private static void fill(Activity a, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            type(a, ids[i], texts[i]);
        }
    }

    @Test
    public void forgottenPasswordIsSetWithACodeAndTheNewOneLogsIn() {
        Backend.User u = newUser("oldpass1");
        UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class).setup().get();
        click(login, R.id.tv_forget_password);
        UserCenterForgetPasswordActivity forget = Robolectric.buildActivity(UserCenterForgetPasswordActivity.class,
                org.robolectric.Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        type(forget, R.id.et_tel_num, u.phone);
        click(forget, R.id.btn_yanzhengma);
        // The code is polled from the backend. This screen's codes are filed under the second
        // argument 1, while registration uses 0.
        waitFor(() -> AccountMethods.codeFor(u.phone, 1) != null);
        int[] ids = {R.id.et_yanzhengma, R.id.et_mima, R.id.et_agin_mima};
        fill(forget, ids, AccountMethods.codeFor(u.phone, 1), "newpass1", "newpass1");
        click(forget, R.id.btn_queding);
        waitFor(forget::isFinishing);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        // Two logins show that the new password works and that the old one was replaced rather
        // than kept beside it.
        assertTrue(logsIn(u.phone, "newpass1"));
        assertFalse(logsIn(u.phone, "oldpass1"));
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownNumberAWrongCodeAndBadInput() {
        // No user is logged in here: the screen is built alone, and the same instance is reused
        // for every step below.
        UserCenterForgetPasswordActivity forget = Robolectric.buildActivity(UserCenterForgetPasswordActivity.class).setup().get();
        String unknown = newPhone();
        type(forget, R.id.et_tel_num, unknown);
        click(forget, R.id.btn_yanzhengma);
        waitFor(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        // An unregistered number is refused by the backend and gets no stored code.
        assertNull(AccountMethods.codeFor(unknown, 1));

        Backend.User u = newUser("oldpass1");
        type(forget, R.id.et_tel_num, u.phone);
        click(forget, R.id.btn_yanzhengma);
        waitFor(() -> AccountMethods.codeFor(u.phone, 1) != null);
        String code = AccountMethods.codeFor(u.phone, 1);
        int[] ids = {R.id.et_yanzhengma, R.id.et_mima, R.id.et_agin_mima};
        // The code format (six digits) and the password length are checked on the screen and
        // answered at once, so no wait is needed. Only a well-formed request reaches the backend's
        // code check.
        fill(forget, ids, "12ab", "newpass1", "newpass1");
        click(forget, R.id.btn_queding);
        assertEquals("请输入6位数字验证码", ShadowToast.getTextOfLatestToast());
        // Passes the real code so that only the four-character password fails the length check.
        fill(forget, ids, code, "new1", "new1");
        click(forget, R.id.btn_queding);
        assertEquals("密码长度应为6-16位", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that surely differs from the real one, so only the backend's
        // comparison can refuse it.
        fill(forget, ids, code.equals("000000") ? "111111" : "000000", "newpass1", "newpass1");
        click(forget, R.id.btn_queding);
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // The refused reset leaves the old password in place and keeps the screen open for another
        // try.
        assertEquals("oldpass1", u.password);
        assertFalse(forget.isFinishing());
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() throws Exception {
        Backend.User u = loggedIn();
        UserCenterModifyPasswordActivity change = Robolectric.buildActivity(UserCenterModifyPasswordActivity.class).setup().get();
        int[] ids = {R.id.et_curr_mima, R.id.et_new_mima, R.id.et_agin_mima};
        // With the new fields blank the request is refused on the screen before any backend call.
        fill(change, ids, "secret1", "", "");
        click(change, R.id.btn_sure);
        assertEquals("输入项不能为空哦~", ShadowToast.getTextOfLatestToast());
        fill(change, ids, "secret1", "secret2", "secret3");
        click(change, R.id.btn_sure);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // A wrong current password passes the screen's checks and is refused only by the backend,
        // hence the wait, and the stored password stays the same.
        fill(change, ids, "wrong12", "secret2", "secret2");
        click(change, R.id.btn_sure);
        waitFor(() -> "当前密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret1", u.password);

        fill(change, ids, "secret1", "secret2", "secret2");
        click(change, R.id.btn_sure);
        waitFor(change::isFinishing);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("secret2", u.password);
        // After a successful change, the remembered password preference is left empty.
        assertEquals("", Utils.getSharedPreferences(change, "password", ""));
        assertTrue(logsIn(u.phone, "secret2"));
    }
}
