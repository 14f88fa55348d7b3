/*
 * Gives the app's Robolectric tests a running Backend for each test class and drains background
 * AsyncTask work after each test, so no answer leaks into the next one. waitFor is the central
 * loop: requests and downloads finish on pool threads but deliver their results through the main
 * looper, so it idles that looper and rechecks a condition. finishRequests and pickArea build on
 * it. newUser writes a user straight into the backend's map, and loggedIn then logs that user in
 * through MarketApi and stores the session as the app expects. The view helpers drive screens by
 * view id.
 */
package com.belvalor.xiangla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvalor.xiangla.api.MarketApi;
import com.belvalor.xiangla.api.beans.LoginReqeust;
import com.belvalor.xiangla.api.beans.LoginResult;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.Utils;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

/**
 * Base of the tests: starts the backend stand-in, and helps wait for background work, log a user
 * in, fill and read screens, and make pictures.
 */
public abstract class AppHarness {
    /**
     * Added to the clock in newPhone, so two numbers made in one run differ even if the clock has
     * not moved.
     */
    private static final AtomicInteger phones = new AtomicInteger();

    @BeforeClass
    public static void startBackend() {
        backend();
    }

    /** Lets requests a test left running answer here, so that they don't reach the next test. */
    @After
    public void finishRequests() {
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor; the wait lasts until no thread
        // is busy and nothing is queued, and then the results those threads posted are run.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The backend stand-in, started on first use. */
    public static Backend backend() {
        try {
            return Backend.start();
        } catch (IOException e) {
            // Turned into an AssertionError so that callers need not declare IOException.
            throw new AssertionError(e);
        }
    }

    /** A mobile number no test has used yet. */
    public static String newPhone() {
        // "139" plus eight digits: the microsecond clock plus the counter, modulo 10^8 and
        // zero-padded, e.g. 4567 gives 13900004567.
        return String.format("139%08d", (System.nanoTime() / 1000 + phones.incrementAndGet()) % 100000000);
    }

    /**
     * Runs the main looper until the condition holds: requests and downloads run on background
     * threads and post their results back to it. Fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // The looper runs before each check so that results already posted are delivered
                // first; the condition is checked at least once even if time is already up.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user on the backend. */
    public static Backend.User newUser(String password) {
        Backend.User u = new Backend.User();
        u.phone = newPhone();
        u.password = password;
        u.nickname = "小王";
        u.gender = "0";
        u.birthday = "1990-01-01 00:00:00";
        u.provinceId = "110000";
        u.cityId = "110100";
        u.districtId = "110101";
        // Keyed by phone, which is why each user needs a new number.
        backend().users.put(u.phone, u);
        return u;
    }

    /** The app's login request for a phone number and password. */
    public static LoginReqeust login(String phone, String password) {
        LoginReqeust request = new LoginReqeust();
        request.setMethodName("login");
        request.setUserName(phone);
        request.setPassword(password);
        return request;
    }

    /** A new user, logged in through the app's own request and stored as the login screen stores it. */
    public static Backend.User loggedIn() throws IOException {
        Backend.User u = newUser("secret1");
        @SuppressWarnings("unchecked")
        ResultResponse<LoginResult> response =
                (ResultResponse<LoginResult>) MarketApi.execute(login(u.phone, u.password));
        android.content.Context c = XianglaApplication.getContext();
        // These are the same preference keys the login screen writes, so screens started
        // afterwards see a logged-in user.
        Utils.sharedPreferences(c, "username", u.phone);
        Utils.sharedPreferences(c, "loginType", response.getResult().getLoginType());
        Utils.sharedPreferences(c, "sessionId", response.getResult().getSessionId());
        return u;
    }

    /** Types the text into the text field with the id. */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the screen's view with the id. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The text the screen's text view with the id shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text a row's (or any view's) text view with the id shows. */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the named item of each list dialog the screen opens in turn (as the area cascade
     * does: province, city, district), waiting for each dialog to show.
     */
    public static void pickArea(String... names) {
        for (String name : names) {
            // Remembered so that the wait is for the next dialog, not the one just answered.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
            int item = -1;
            // Stops at the first item whose text matches.
            for (int i = 0; i < items.length && item < 0; i++) {
                if (items[i].toString().equals(name)) {
                    item = i;
                }
            }
            if (item < 0) {
                throw new AssertionError(name + " not offered");
            }
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        }
    }

    /** A picture of one colour saved in the cache folder under the name (PNG for .png, else JPEG); its path. */
    public static String picture(String name, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets the one colour; the returned path is whatever ImageUtils.saveToLocal
        // gives back.
        bitmap.eraseColor(color);
        return ImageUtils.saveToLocal(new File(XianglaApplication.getContext().getCacheDir(), name).getPath(), bitmap);
    }
}
