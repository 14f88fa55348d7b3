/*
 * Checks the album list that the home screen's shake button opens. Albums are grouped by folder
 * from the media store, shown with a count and a path, recounted when the screen returns, and
 * replaced by an empty text when there are none or the query yields no cursor. openFromHome()
 * calls DeviceProvider.install(), taps the button on MainActivity and sets up the activity it
 * started. rows() renders every adapter row into one name-count-path string. DeviceProvider.photos
 * is static and shared, so each test clears it before filling it.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

/** Job 23: home's shake button lists the photo albums of the media store with their counts. */
@RunWith(RobolectricTestRunner.class)
public class BucketListTest extends AppHarness {

    private static org.robolectric.android.controller.ActivityController<BucketListActivity> openFromHome() {
        // The install comes before home is built, so every screen built after it reads the photo
        // list set up by the test.
        DeviceProvider.install();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_page_yaoyiyao_btn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The shake button must start BucketListActivity.
        assertEquals(BucketListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BucketListActivity.class, intent).setup();
    }

    /** A media store whose query gives no cursor. */
    public static class FailingMediaStore extends DeviceProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null cursor for every query lets the test check that the list copes without one.
            return null;
        }
    }

    private static Set<String> rows(BucketListActivity albums) {
        ListView list = (ListView) albums.findViewById(R.id.bucket_list_lv);
        ListAdapter adapter = list.getAdapter();
        // A TreeSet sorts the rows, so the comparison ignores the order in which the adapter lists
        // albums.
        Set<String> rows = new TreeSet<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each row becomes name, count and path, e.g. "Camera 2张 /sdcard/DCIM/Camera/" for two
            // pictures in that folder, with the folder's last segment as the name.
            rows.add(((TextView) row.findViewById(R.id.bucket_name_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.bucket_count_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.bucket_path_tv)).getText());
        }
        return rows;
    }

    @Test
    public void shakeButtonListsTheAlbumsWithTheirCounts() {
        // The list is only opened with the card mounted; noCardOrNoPictures covers the unmounted
        // case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceProvider.photos.clear();
        // Each entry is a folder path with a trailing slash plus a file name; two in Camera and
        // one in Weixin make two albums.
        DeviceProvider.photos.add(new String[] {"/sdcard/DCIM/Camera/", "a.jpg"});
        DeviceProvider.photos.add(new String[] {"/sdcard/DCIM/Camera/", "b.jpg"});
        DeviceProvider.photos.add(new String[] {"/sdcard/Pictures/Weixin/", "c.jpg"});
        org.robolectric.android.controller.ActivityController<BucketListActivity> screen = openFromHome();
        BucketListActivity albums = screen.get();
        Set<String> expected = new TreeSet<String>();
        expected.add("Camera 2张 /sdcard/DCIM/Camera/");
        expected.add("Weixin 1张 /sdcard/Pictures/Weixin/");
        assertEquals(expected, rows(albums));

        // Pictures taken meanwhile are counted when the screen shows again.
        DeviceProvider.photos.add(new String[] {"/sdcard/Pictures/Weixin/", "d.jpg"});
        // Going through stop, restart and resume makes the screen count again, so Weixin goes from
        // 1 to 2.
        screen.pause().stop().restart().start().resume();
        org.junit.Assert.assertTrue(rows(albums).contains("Weixin 2张 /sdcard/Pictures/Weixin/"));
    }

    @Test
    public void noCardOrNoPictures() {
        // Without a mounted card the button only says so.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_page_yaoyiyao_btn).performClick();
        // With the card unmounted no screen is started, and the toast is the only response.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());

        // A media store whose query fails, and an empty one, show the empty text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This screen is built directly under the failing provider. openFromHome below installs
        // DeviceProvider again, so the second check sees an empty store rather than a failing one.
        Robolectric.setupContentProvider(FailingMediaStore.class, "media");
        assertEquals(0, rows(Robolectric.buildActivity(BucketListActivity.class).setup().get()).size());
        DeviceProvider.photos.clear();
        BucketListActivity albums = openFromHome().get();
        assertEquals(0, rows(albums).size());
        // The empty-text view shows when no album is listed.
        assertEquals(View.VISIBLE, albums.findViewById(R.id.bucket_list_empty_tv).getVisibility());
    }
}
