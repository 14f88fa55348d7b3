/*
 * Follows a login from the home screen. Tapping the user image while logged out starts the login
 * screen. A correct phone number and password then start a new MainActivity that shows the
 * nickname. The user centre's exit confirmation clears the stored user. After each step the test
 * checks shared preferences and UserSession.load. A second test covers the refusals: empty fields,
 * a wrong password, and a password change sent with nobody logged in.
 */
package com.belvalor.xiangla.ui;

import static com.belvalor.xiangla.ui.UserCenterRegisterTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.UserSession;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ChangePasswordReqeust;
import com.belvalor.xiangla.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Job 3: log in from the login screen, the state home and UserSession read, and log out. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterLoginTest extends AppHarness {

    @Test
    public void logInShowsTheUserAtHomeAndLogOutClearsIt() {
        Backend.User u = newUser("secret1");
        u.nickname = "老周";
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, R.id.home_page_user_iv);
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class, toLogin).setup().get();
        type(login, R.id.et_user, u.phone);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_denglu);
        // A successful login starts a new MainActivity and finishes the old one. The next home is
        // therefore built from the intent the login screen started.
        Intent toHome = waitForStart(login, MainActivity.class);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());

        Context c = XianglaApplication.getContext();
        // Only the username is kept in preferences, and no password is stored.
        assertEquals(u.phone, Utils.getSharedPreferences(c, "username", ""));
        assertNull(Utils.getSharedPreferences(c, "password", null));
        assertEquals(u.phone, UserSession.load().getUsername());
        MainActivity home2 = Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
        // The nickname shows only after the home has loaded it, so it is polled.
        waitFor(() -> "老周".equals(text(home2, R.id.home_page_nickname_tv)));
        assertEquals(View.VISIBLE, home2.findViewById(R.id.home_page_login).getVisibility());
        assertEquals("老周", UserSession.load().getNickname());

        click(home2, R.id.home_page_user_iv);
        Intent toCentre = shadowOf(home2).getNextStartedActivity();
        UserCenterMainActivity centre = Robolectric.buildActivity(UserCenterMainActivity.class, toCentre).setup().get();
        assertEquals("老周", text(centre, R.id.tv_nickname));
        assertEquals(u.phone, text(centre, R.id.tv_usermain_tel));
        click(centre, R.id.usermainExitLl);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog's positive button before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(centre.isFinishing());
        // Logout empties the username and removes sessionId. UserSession.load then returns empty
        // strings rather than null.
        assertEquals("", Utils.getSharedPreferences(c, "username", ""));
        assertNull(Utils.getSharedPreferences(c, "sessionId", null));
        assertEquals("", UserSession.load().getUsername());
        assertEquals("", UserSession.load().getNickname());

        // A home built without an intent shows the logged-out view, and the user image leads to
        // the login screen again.
        MainActivity home3 = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home3.findViewById(R.id.home_page_unlogin).getVisibility());
        click(home3, R.id.home_page_user_iv);
        assertEquals(UserCenterLoginActivity.class.getName(),
                shadowOf(home3).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordAndSessionCallsNeedALogin() {
        Backend.User u = newUser("secret1");
        UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class).setup().get();
        type(login, R.id.et_user, u.phone);
        click(login, R.id.btn_denglu);
        // With the password empty, the refusal toast appears without any wait.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "secret2");
        click(login, R.id.btn_denglu);
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password nothing is stored and no activity starts.
        assertEquals("", Utils.getSharedPreferences(login, "username", ""));
        assertNull(shadowOf(login).getNextStartedActivity());

        UserCenterModifyPasswordActivity change = Robolectric.buildActivity(UserCenterModifyPasswordActivity.class).setup().get();
        ChangePasswordReqeust request = new ChangePasswordReqeust();
        request.setMethodName("changePassword");
        request.setUserName(u.phone);
        request.setCurrentPassword("secret1");
        request.setNewPassword("secret3");
        // The request names a real user and that user's current password, but nobody is logged in.
        // The backend answers with a login prompt, and the stored password stays "secret1".
        change.asynRequest(request);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret1", u.password);
    }
}
