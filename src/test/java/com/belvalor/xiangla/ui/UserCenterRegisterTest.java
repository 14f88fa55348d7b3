/*
 * Registers a new account through the register screen and checks what the backend stored and what
 * the app remembers afterwards. pickDate, pickAvatar and waitForStart are static helpers that the
 * other screen tests import: they answer the date dialog, the album picker and crop, and wait for
 * a given screen to be started. The first test runs the full path, from requesting a code, through
 * the profile fields, the area cascade, the avatar and the terms page, to home. The second walks
 * the refusals in the order the screen and backend make them.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.UserSession;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountMethods;
import backend.Backend;

/** Job 2: register with a code, profile fields, area cascade and avatar, then logged in at home. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterRegisterTest extends AppHarness {

    /** Picks a date in the date dialog the screen opened. */
    static void pickDate(int year, int month, int day) {
        // Must follow the click that opened the date dialog, since it takes the latest dialog. The
        // month is zero-based, as DatePicker expects.
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.datepicker)).updateDate(year, month, day);
        d.findViewById(R.id.btn_queding).performClick();
    }

    /** Avatar from the album: the menu's album row, the picker's answer, then the crop's. */
    static Bitmap pickAvatar(Activity a, int photoId) {
        // The photo view opens a menu; choosing its album row must start the system picker.
        a.findViewById(photoId).performClick();
        CardEditing.chooseInDialog("从相册选择");
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The answered URI only has to be a content URI, which the screen forwards to the crop
        // request.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answers with a 150x150 bitmap in the "data" extra, filled red so it is not
        // blank. It is returned for callers that want to compare it.
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        return photo;
    }

    static Intent waitForStart(Activity a, Class<?> screen) {
        // A one-element array carries the intent out of the lambda, which may not assign to a
        // local. Each poll consumes the next started activity, so starts of other screens that
        // come before the wanted one are dropped.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(screen.getName()));
        return started[0];
    }

    @Test
    public void registerWithCodeProfileAreaAndAvatarLogsInAndGoesHome() throws Exception {
        UserCenterRegisterActivity reg = Robolectric.buildActivity(UserCenterRegisterActivity.class).setup().get();
        String phone = newPhone();
        type(reg, R.id.et_register_tel, phone);
        click(reg, R.id.btn_register_yanzhengma);
        // The countdown view becomes visible only once the backend has accepted the code request.
        waitFor(() -> reg.findViewById(R.id.timerTv).getVisibility() == View.VISIBLE);
        assertEquals("验证码已经发送到您的手机，请注意查收！", ShadowToast.getTextOfLatestToast());
        // Registration codes are filed under the second argument 0.
        String code = AccountMethods.codeFor(phone, 0);

        type(reg, R.id.et_register_yanzhengma, code);
        type(reg, R.id.et_register_password, "abc123");
        type(reg, R.id.et_register_aginpassword, "abc123");
        type(reg, R.id.et_register_nickname, "小张");
        // One click on the sex row must leave gender stored as "1" below.
        click(reg, R.id.re_register_sex);
        click(reg, R.id.tv_register_birthday);
        // Month 4 is May, so the screen shows 1992-5-6 and the backend stores 1992-05-06 00:00:00.
        pickDate(1992, 4, 6);
        assertEquals("1992-5-6", text(reg, R.id.tv_register_birthday));
        click(reg, R.id.tv_register_city);
        pickArea("广东省", "深圳市", "南山区");
        assertEquals("广东省深圳市南山区", text(reg, R.id.tv_register_city));
        pickAvatar(reg, R.id.iv_register_photo);

        click(reg, R.id.iv_user_protocol);
        Intent terms = shadowOf(reg).getNextStartedActivity();
        UserCenterUserProtocol protocol = Robolectric.buildActivity(UserCenterUserProtocol.class, terms).setup().get();
        String url = shadowOf((android.webkit.WebView) protocol.findViewById(R.id.user_webview)).getLastLoadedUrl();
        assertEquals(Backend.BASE + "service.jsp", url);
        // Fetches the terms page over real HTTP, to show that the backend serves what the web view
        // was pointed at.
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();

        click(reg, R.id.btn_register_submit);
        // Submitting registers and logs in, then opens home and finishes the register screen.
        waitForStart(reg, MainActivity.class);
        assertTrue(reg.isFinishing());

        Backend.User u = backend().users.get(phone);
        assertEquals("abc123", u.password);
        assertEquals("小张", u.nickname);
        assertEquals("1", u.gender);
        assertEquals("1992-05-06 00:00:00", u.birthday);
        assertEquals("广东省深圳市南山区", AccountMethods.state(u.provinceId, u.cityId, u.districtId));
        byte[] png = backend().stored(u.avatar);
        assertEquals('P', png[1]);
        // The code is consumed by a successful registration.
        assertNull(AccountMethods.codeFor(phone, 0));

        android.content.Context c = XianglaApplication.getContext();
        // The session is kept in preferences by phone number and session id, and the password is
        // never written there.
        assertEquals(phone, Utils.getSharedPreferences(c, "username", ""));
        assertNotNull(Utils.getSharedPreferences(c, "sessionId", null));
        assertNull(Utils.getSharedPreferences(c, "password", null));
        assertEquals(phone, UserSession.load().getUsername());
    }

    @Test
    public void registerRefusesAUsedNumberAWrongCodeAndBadInput() {
        Backend.User used = newUser("secret1");
        UserCenterRegisterActivity reg = Robolectric.buildActivity(UserCenterRegisterActivity.class).setup().get();
        type(reg, R.id.et_register_tel, used.phone);
        click(reg, R.id.btn_register_yanzhengma);
        // A used number is refused only by the backend, so the toast is awaited, and no code is
        // created for it.
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AccountMethods.codeFor(used.phone, 0));

        // A five-digit number fails the screen's own check, so the toast is there without waiting.
        type(reg, R.id.et_register_tel, "12345");
        click(reg, R.id.btn_register_yanzhengma);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        type(reg, R.id.et_register_tel, phone);
        click(reg, R.id.btn_register_yanzhengma);
        waitFor(() -> AccountMethods.codeFor(phone, 0) != null);
        String code = AccountMethods.codeFor(phone, 0);
        // Differs from the real code in every case, so only the backend's comparison can refuse
        // it.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(reg, R.id.et_register_yanzhengma, wrong);
        type(reg, R.id.et_register_password, "abc123");
        // The mismatch is caught before the agreement or the code are looked at.
        type(reg, R.id.et_register_aginpassword, "abc124");
        click(reg, R.id.btn_register_submit);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.et_register_aginpassword, "abc123");
        // The agreement box starts ticked. This click unticks it, and the click at the next step
        // ticks it again.
        click(reg, R.id.iv_select);
        click(reg, R.id.btn_register_submit);
        assertEquals("请您先阅读并遵守用户协议！", ShadowToast.getTextOfLatestToast());

        click(reg, R.id.iv_select);
        click(reg, R.id.btn_register_submit);
        // The wrong code creates no user and leaves the real code stored, so a retry with it could
        // still succeed.
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend().users.get(phone));
        assertEquals(code, AccountMethods.codeFor(phone, 0));
    }
}
