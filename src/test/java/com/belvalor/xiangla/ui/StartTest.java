/*
 * Covers the launcher's start and the home screen. The guide activity shows the guide pages on the
 * first start and otherwise starts home after a splash delay, which the tests run through by
 * advancing the main looper three seconds. Other tests check the image cache's file names, home's
 * logged-out and logged-in panels, and that each home button starts its own activity. Whether
 * guide pages show depends on an earlier start in the same test, so the order of the starts in the
 * first test matters.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.CalendarUtils;
import com.belvalor.xiangla.widget.IndicatableViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.Backend;

/** Job 1: the launcher's splash, the guide pages on the first start, then home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    private static Intent afterSplash(GuidePagesActivity guide) {
        // Three seconds of main-looper time cover the splash delay; the answer is whatever that
        // delay started, or null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(guide).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuidePagesThenLaterStartsGoHome() {
        GuidePagesActivity guide = Robolectric.buildActivity(GuidePagesActivity.class).setup().get();
        // On the first start nothing is started automatically; the guide pages show instead.
        assertEquals(null, afterSplash(guide));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_viewpager).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_viewpager_indic).getVisibility());
        assertEquals(3, ((IndicatableViewPager) guide.findViewById(R.id.guide_viewpager)).getAdapter().getCount());
        // The click handler is called with no view; on this path it starts home without reading
        // one.
        guide.onClick(null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // The first start has been recorded, so this start goes home after the splash.
        GuidePagesActivity later = Robolectric.buildActivity(GuidePagesActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), afterSplash(later).getComponent().getClassName());

        // left before the splash ran out: home is not started afterwards
        ActivityController<GuidePagesActivity> left = Robolectric.buildActivity(GuidePagesActivity.class).setup();
        left.get().finish();
        // Destroyed before the splash delay ran out, the activity starts nothing when the delay
        // passes.
        left.pause().stop().destroy();
        assertEquals(null, afterSplash(left.get()));
    }

    /** The image loader the application sets up names a cache file by the picture's own extension only. */
    @Test
    public void imageLoaderCacheNamesKeepOnlyThePicturesExtension() {
        // An inner class, so it is created on the application instance.
        XianglaApplication.MyMd5FileNameGenerator names = XianglaApplication.getInstance().new MyMd5FileNameGenerator();
        // \w+ allows no dot, so a URL without an extension gives a bare name.
        assertTrue(names.generate("http://www.example.com/cards/1").matches("\\w+"));
        // The query string is dropped and only ".jpg" follows the name.
        assertTrue(names.generate("http://www.example.com/cards/1.jpg?w=100").matches("\\w+\\.jpg"));
    }

    @Test
    public void homeShowsDateAndTheLoggedOutPanel() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_page_unlogin).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_page_login).getVisibility());
        String date = CalendarUtils.getStringDateShort();
        // The date button shows today's short date, a space and its weekday first.
        assertTrue(((TextView) home.findViewById(R.id.home_page_date_btn)).getText().toString()
                .startsWith(date + " " + CalendarUtils.getWeek(date)));
        // Home does not consume a volume key.
        assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void loggedInHomeFetchesTheProfile() throws Exception {
        Backend.User u = loggedIn();
        // Set on the backend's user before home is built, so the profile home fetches carries it.
        u.nickname = "小李";
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView nickname = (TextView) home.findViewById(R.id.home_page_nickname_tv);
        waitFor(() -> "小李".equals(nickname.getText().toString()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_page_login).getVisibility());
    }

    @Test
    public void everyHomeButtonOpensItsScreen() {
        // Set before home is built, so anything home reads of the storage state sees it mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pairs of a button id and the activity its click must start.
        Object[][] buttons = {
                {R.id.home_page_register_tv, UserCenterRegisterActivity.class},
                {R.id.home_page_date_btn, CalendarActivity.class},
                {R.id.home_page_about_btn, AboutActivity.class},
                {R.id.home_page_user_iv, UserCenterLoginActivity.class},
                {R.id.home_page_yaoyiyao_btn, BucketListActivity.class},
                {R.id.home_page_scan_code_btn, com.google.zxing.client.android.CaptureActivity.class},
                {R.id.home_page_send_bless_btn, TemplateTopicsActivity.class},
                {R.id.home_page_gift_btn, MarketHomeActivity.class},
                {R.id.home_page_bless_history_btn, BlessingHistoryActivity.class},
                {R.id.nav_bottom_left_iv, SettingActivity.class},
                {R.id.nav_bottom_right_iv, CommentActivity.class}};
        for (Object[] button : buttons) {
            // getNextStartedActivity takes the started intent off the queue, so each check sees
            // only its own click's start.
            home.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
