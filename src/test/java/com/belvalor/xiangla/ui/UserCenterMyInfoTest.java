/*
 * Drives a profile edit end to end under Robolectric. Home opens the user centre, and the centre
 * hands the profile it loaded to the my-info screen in the "usercenter" intent extra. That screen
 * checks and saves a new nickname, birthday, area and avatar to the test backend. The saved fields
 * are then read straight from the backend user. The screen's result is fed back to the centre, and
 * home is cycled through its lifecycle, so both show the change.
 */
package com.belvalor.xiangla.ui;

import static com.belvalor.xiangla.ui.UserCenterRegisterTest.pickAvatar;
import static com.belvalor.xiangla.ui.UserCenterRegisterTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.UserCenterResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountMethods;
import backend.Backend;

/** Job 6: the profile in the user centre, edited in my info; home and the centre show the change. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterMyInfoTest extends AppHarness {

    /**
     * Acts on the most recent dialog. The three calls below follow a single click on the nickname
     * row, so they all type into what that click showed and then confirm.
     */
    private static void nickname(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_remark)).setText(name);
        d.findViewById(R.id.btn_queding).performClick();
    }

    @Test
    public void editedProfileIsSavedAndShownByTheCentreAndHome() throws Exception {
        Backend.User u = loggedIn();
        ActivityController<MainActivity> homeCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = homeCtl.get();
        // Waits until home has shown the logged-in user's nickname, so the check after the edit
        // proves a real change.
        waitFor(() -> "小王".equals(text(home, R.id.home_page_nickname_tv)));
        click(home, R.id.home_page_user_iv);
        UserCenterMainActivity centre = Robolectric.buildActivity(UserCenterMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        click(centre, R.id.usermainInfoLl);
        Intent toInfo = shadowOf(centre).getNextStartedActivity();
        // The centre passes its fetched profile as a serializable extra, and its state string
        // joins the province, city and district names.
        UserCenterResult profile = (UserCenterResult) toInfo.getSerializableExtra("usercenter");
        assertEquals("北京市北京市东城区", profile.getState());

        UserCenterMyInfoActivity info = Robolectric.buildActivity(UserCenterMyInfoActivity.class, toInfo).setup().get();
        assertEquals(u.phone, text(info, R.id.tv_myinfo_tel));
        assertEquals("北京市北京市东城区", text(info, R.id.tv_myinfo_address));
        click(info, R.id.tv_myinfo_nikename);
        // An empty name and a seven-character name are each refused with a toast before a
        // two-character name is accepted, so the limit is six characters.
        nickname("");
        assertEquals("昵称不能为空哦~", ShadowToast.getTextOfLatestToast());
        nickname("一二三四五六七");
        assertEquals("昵称长度不能超过6", ShadowToast.getTextOfLatestToast());
        nickname("阿花");
        click(info, R.id.tv_myinfo_birthday);
        // DatePicker months count from zero, so month 11 is December and is stored as 1988-12-24
        // 00:00:00 below.
        pickDate(1988, 11, 24);
        click(info, R.id.tv_myinfo_address);
        pickArea("上海市", "上海市", "浦东新区");
        assertEquals("上海市上海市浦东新区", text(info, R.id.tv_myinfo_address));
        pickAvatar(info, R.id.iv_myinfo_photo);
        click(info, R.id.btn_modify_info);
        // The screen finishes only after the save succeeds, so the success toast is checked after
        // this wait.
        waitFor(info::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

        assertEquals("阿花", u.nickname);
        assertEquals("0", u.gender);
        assertEquals("1988-12-24 00:00:00", u.birthday);
        assertEquals("上海市上海市浦东新区", AccountMethods.state(u.provinceId, u.cityId, u.districtId));
        // Byte 1 of a PNG signature is 'P', so this shows that the cropped avatar reached the
        // backend as a PNG image.
        assertEquals('P', backend().stored(u.avatar)[1]);

        // Robolectric does not pass results between activities built separately, so the centre is
        // handed the result code and intent that the info screen set.
        shadowOf(centre).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        waitFor(() -> "阿花".equals(text(centre, R.id.tv_nickname)));
        // Sending home to the background and back runs its restart and resume path, which must
        // reload the nickname and the cached photo URL.
        homeCtl.pause().stop().restart().start().resume();
        assertEquals("阿花", text(home, R.id.home_page_nickname_tv));
        assertTrue(u.avatar.equals(com.belvalor.xiangla.util.Utils.getSharedPreferences(home, "photourl", "")));
    }
}
