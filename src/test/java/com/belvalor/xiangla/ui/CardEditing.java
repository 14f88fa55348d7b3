/*
 * Static helpers that play the user in the card-editing tests: they fake touches, find and tap
 * views by their text, and take a photo through the camera and the photo editor. They also pick
 * materials from picker screens and a contact for SMS sharing. Robolectric runs no started
 * activity by itself, so each helper builds the screen that was asked for, drives it, and hands
 * its result back with receiveResult. Loads that finish in the background are waited for with
 * waitFor before the next step.
 */
package com.belvalor.xiangla.ui;

import static com.belvalor.xiangla.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.DownloadManager;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.widget.FreeCell;
import com.belvalor.xiangla.widget.FreePuzzleView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** What the card-editing tests do as a user: take photos, pick materials, tap the card. */
class CardEditing {

    /** Keeps what a view draws, in order (the test runtime draws no pixels). */
    static class DrawnCanvas extends Canvas {
        /**
         * The three lists fill in draw order; textColors entry i is the paint colour of texts
         * entry i.
         */
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        final List<String> texts = new ArrayList<String>();
        final List<Integer> textColors = new ArrayList<Integer>();

        /**
         * Drawing happens in the constructor, so the lists are complete once the object exists.
         * Only the drawBitmap and drawText overloads overridden here are recorded.
         */
        DrawnCanvas(View view) {
            view.draw(this);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            bitmaps.add(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            textColors.add(paint.getColor());
        }
    }

    /** A device with its SD card in at start: the app's image cache gets its disk part. */
    static void sdCard() throws Exception {
        // Storage is mounted before the new cache is built. The private imageCache field is then
        // replaced by reflection, so the app uses a cache created while the card was in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.lang.reflect.Field cache = XianglaApplication.class.getDeclaredField("imageCache");
        cache.setAccessible(true);
        cache.set(XianglaApplication.getInstance(), new com.belvalor.xiangla.util.ImageCache());
    }

    /** A picture of one colour as PNG bytes. */
    static byte[] png(int width, int height, int color) {
        // One int per pixel; 300 × 400 gives 120,000 entries, all the same colour.
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, color);
        return ImageUtils.Bitmap2Bytes(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    /** Downloads a picture into the image cache as the lists do before opening a card. */
    static void cache(String url) {
        DownloadManager.getDownLoader(XianglaApplication.getContext(), url);
        // Waits until the session's cache reports the URL as cached.
        waitFor(() -> Session.getInstance().getImageCache().isCached(url));
    }

    /** A finger tap on a view at (x, y); two taps in a row on one cell make a double tap. */
    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Sends one event of the given action, with equal down and event times and no modifier keys.
     */
    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Taps the centre of the rectangle that cell.mapRectF() returns.
     */
    static void tap(View view, FreeCell cell) {
        RectF r = cell.mapRectF();
        tap(view, r.centerX(), r.centerY());
    }

    /** Clicks the row of the latest dialog that shows the text (the view or the nearest parent that takes taps). */
    static void chooseInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View row = find(dialog.getWindow().getDecorView(), text);
        // Climbs from the view showing the text up to the first one with a click listener, since a
        // row's label is often a child of the clickable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Taps what shows the text: the view or the nearest parent that takes taps. */
    static void tapText(Activity screen, String text) {
        View v = find(screen.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first and in child order, returning the first TextView whose text equals the string
     * exactly, or null when none does.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Takes a photo from the chooser: the camera writes its file, the photo editor hands it back. */
    static void takePhoto(Activity screen, int width, int height) throws Exception {
        // Storage is mounted and DeviceProvider installed before choosing, so the camera output
        // URI maps to a real file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceProvider.install();
        chooseInDialog("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copying a normal-orientation photo into the output file plays the camera's part.
        Files.copy(Paths.get(EditPicTest.photo(width, height, ExifInterface.ORIENTATION_NORMAL)),
                DeviceProvider.fileOf(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The camera's answer is RESULT_OK with no data, since the photo is already in the file.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // After the camera, the screen must ask EditPicActivity for a result.
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(EditPicActivity.class.getName(), edit.intent.getComponent().getClassName());
        useAsEdited(screen, edit);
        // Clears the started activities so later checks see only new starts.
        shadowOf(screen).clearNextStartedActivities();
    }

    /** The photo editor the screen asked for: its photo used as it is, the answer handed back. */
    static void useAsEdited(Activity screen, ShadowActivity.IntentForResult edit) {
        EditPicActivity editor = EditPicTest.editor(edit.intent);
        // nav_bottom_right_iv accepts the photo unchanged; the editor's result code and intent are
        // handed back.
        editor.findViewById(R.id.nav_bottom_right_iv).performClick();
        shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
    }

    /** Picks the first material of the picker the screen opened; returns the picker. */
    static <T extends Activity> T pickMaterial(Activity screen, Class<T> picker, int grid, int count) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
        T materials = Robolectric.buildActivity(picker, asked.intent).setup().get();
        pick(screen, asked, materials, grid, count, 0);
        return materials;
    }

    /** Taps a material once the grid lists count, and hands the answer back. */
    static void pick(Activity screen, ShadowActivity.IntentForResult asked, Activity materials, int grid,
            int count, int position) {
        GridView gv = (GridView) materials.findViewById(grid);
        // The grid loads in the background, so the click waits until exactly count items are
        // listed.
        waitFor(() -> gv.getAdapter().getCount() == count);
        gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
        // The picker finishes itself after a pick; only then are its result code and intent
        // forwarded.
        waitFor(() -> materials.isFinishing());
        shadowOf(screen).receiveResult(asked.intent, shadowOf(materials).getResultCode(),
                shadowOf(materials).getResultIntent());
        shadowOf(screen).clearNextStartedActivities();
    }

    /**
     * Copies the view's tokens into a new list that callers can keep or change.
     */
    static List<FreeCell> cells(FreePuzzleView view) {
        List<FreeCell> cells = new ArrayList<FreeCell>();
        for (FreeCell cell : view.getTokenList()) {
            cells.add(cell);
        }
        return cells;
    }

    /** Picks contact 12 for the SMS share and waits for the SMS screen; returns its intent. */
    static Intent smsToContact(Activity card) {
        card.findViewById(R.id.message_send_btn).performClick();
        Intent pick = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        DeviceProvider.pickContact(card, pick, "12");
        // The one-element array lets the lambda store the intent it polls for; waitFor repeats
        // until a start appears.
        Intent[] sms = new Intent[1];
        waitFor(() -> (sms[0] = shadowOf(card).getNextStartedActivity()) != null);
        return sms[0];
    }
}
