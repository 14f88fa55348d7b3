/*
 * Runs the photo editor and its four tool screens under Robolectric, with helpers the card tests
 * also use. A photo file is written with two colour halves and an optional EXIF orientation, and
 * the editor is started on it, waiting until the picture is shown. Each tool is opened through the
 * editor's button. The tool's save result, with the code the tool set, is relayed back to the
 * editor as though the tool had returned. The main test chains the tools, each one working on the
 * file the previous save returned, and then checks the file the editor hands back. The second test
 * covers missing pictures and giving up.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Job 14: edit a photo (rotate, crop, effects, enhance, frames) and hand the file back. */
@RunWith(RobolectricTestRunner.class)
public class EditPicTest extends AppHarness {

    /** A photo file: the left half red, the right half blue, with an EXIF orientation. */
    static String photo(int width, int height, int orientation) throws Exception {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The column is i % width, so columns below width / 2 are red; for width 300 that is
            // columns 0 to 149 red and 150 to 299 blue.
            pixels[i] = i % width < width / 2 ? Color.RED : Color.BLUE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("photo", ".jpg");
        ImageUtils.saveToLocal(file.getPath(), bitmap);
        // A normal orientation writes no EXIF tag at all, leaving the file exactly as saveToLocal
        // wrote it.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file.getPath();
    }

    /** Starts the editor on a photo and waits until it shows the loaded picture. */
    static EditPicActivity editor(String path) {
        return editor(new Intent().putExtra("path", path));
    }

    /** Starts the editor as the intent asks (its photo under "path") and waits until it shows the loaded picture. */
    static EditPicActivity editor(Intent intent) {
        EditPicActivity editor = Robolectric.buildActivity(EditPicActivity.class, intent).setup().get();
        ImageView picture = (ImageView) editor.findViewById(R.id.iv_editpic);
        waitFor(() -> picture.getDrawable() != null);
        return editor;
    }

    /** Opens a tool of the editor as its button does, and builds the tool's screen. */
    static <T extends Activity> T openTool(EditPicActivity editor, int button, Class<T> tool) {
        editor.findViewById(button).performClick();
        // getNextStartedActivity takes the started intent off the shadow's queue, so each tool is
        // opened only after the previous tool's intent has been taken.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(tool.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tool, intent).setup().get();
    }

    /** Saves in a tool, checks it closed with the path, and hands its result to the editor. */
    static String save(EditPicActivity editor, Activity tool, int resultCode) {
        tool.findViewById(R.id.nav_bottom_right_iv).performClick();
        assertTrue(tool.isFinishing());
        ShadowActivity shadow = shadowOf(tool);
        assertEquals(resultCode, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The editor started the tool for result; its recorded request is taken so the tool's
        // result can be delivered against the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(asked.intent, resultCode, result);
        // Requires the tool to have set a result intent; the edited file's path comes back under
        // path.
        return result.getStringExtra("path");
    }

    /** Back, then "确认" to give the edit up. */
    static void giveUp(EditPicActivity editor) {
        // Only a key-down back event is sent; the confirmation dialog it raises is answered with
        // its positive button.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> editor.isFinishing());
    }

    static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds no bitmap is built; only the header is read, and the size is
        // returned through outWidth and outHeight.
        BitmapFactory.decodeFile(path, o);
        return new int[] {o.outWidth, o.outHeight};
    }

    @Test
    public void rotateCropEffectEnhanceFrameThenUse() throws Exception {
        // A 300x200 photo taken turned by 90 degrees loads upright, 200x300.
        EditPicActivity editor = editor(photo(300, 200, ExifInterface.ORIENTATION_ROTATE_90));
        ImageView shown = (ImageView) editor.findViewById(R.id.iv_editpic);

        // Crop: the rectangle starts at four fifths of the picture.
        CaijianActivity crop = openTool(editor, R.id.btn_caijian, CaijianActivity.class);
        // Crop answers result code 1; the upright 200x300 picture cropped to four fifths gives
        // 160x240, and the editor then shows that size.
        String cropped = save(editor, crop, 1);
        assertEquals(160, size(cropped)[0]);
        assertEquals(240, size(cropped)[1]);
        assertEquals(160, shown.getDrawable().getIntrinsicWidth());

        // Effects: black and white greys every pixel.
        TexiaoActivity effects = openTool(editor, R.id.btn_texiao, TexiaoActivity.class);
        ((RadioButton) effects.findViewById(R.id.radio_heibai)).setChecked(true);
        // Effects answer code 3; pixel (80,120) is the centre of the 160x240 picture, and grey
        // means red and blue differ by less than 8.
        Bitmap grey = BitmapFactory.decodeFile(save(editor, effects, 3));
        int pixel = grey.getPixel(80, 120);
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);

        // Enhance: brightness at its lowest darkens the picture to black.
        ZengqiangActivity enhance = openTool(editor, R.id.btn_zengqiang, ZengqiangActivity.class);
        ((SeekBar) enhance.getWindow().getDecorView().findViewWithTag(1)).setProgress(0);
        // The brightness bar is found by tag 1 on the decor view and set to 0; enhance answers
        // code 2, and the centre pixel must be nearly black.
        Bitmap dark = BitmapFactory.decodeFile(save(editor, enhance, 2));
        assertTrue(Color.red(dark.getPixel(80, 120)) < 10);

        // Frames: the white frame adds its tiles round the picture.
        BiankuangActivity frames = openTool(editor, R.id.btn_biankuang, BiankuangActivity.class);
        ((RadioButton) frames.findViewById(R.id.radio_baikuang)).setChecked(true);
        // Frames answer code 4; the frame only has to make both sides larger than the 160x240
        // crop.
        int[] framed = size(save(editor, frames, 4));
        assertTrue(framed[0] > 160 && framed[1] > 240);

        // "Use" hands the edited file back under "path".
        editor.findViewById(R.id.nav_bottom_right_iv).performClick();
        Intent back = shadowOf(editor).getResultIntent();
        // The editor answers code 3 with the framed file, so the width it reports equals the
        // framed width.
        assertEquals(3, shadowOf(editor).getResultCode());
        assertEquals(framed[0], size(back.getStringExtra("path"))[0]);
    }

    @Test
    public void missingPicturesCloseTheScreensAndGivingUpAnswersNoPath() throws Exception {
        // The editor closes itself on a file that is not there.
        EditPicActivity editor = Robolectric.buildActivity(EditPicActivity.class,
                new Intent().putExtra("path", "/nowhere/photo.jpg")).setup().get();
        // A missing path loads nothing, so the editor must finish itself once loading has been
        // tried.
        waitFor(() -> editor.isFinishing());

        // A tool opened without a picture says so and closes.
        Intent intent = new Intent();
        // Every tool gets the same intent with no path; each must finish during setup and toast
        // the load_failure string.
        for (Class<? extends Activity> tool : Arrays.asList(CaijianActivity.class,
                TexiaoActivity.class, ZengqiangActivity.class, BiankuangActivity.class)) {
            Activity screen = Robolectric.buildActivity(tool, intent).setup().get();
            assertTrue(tool.getSimpleName(), screen.isFinishing());
            assertEquals(screen.getString(R.string.load_failure), ShadowToast.getTextOfLatestToast());
        }

        // Back asks before giving up the edit, which answers no path.
        EditPicActivity giveUp = editor(photo(40, 30, ExifInterface.ORIENTATION_NORMAL));
        giveUp(giveUp);
        // Giving up still sets a result intent, but with no path extra in it.
        assertEquals(null, shadowOf(giveUp).getResultIntent().getStringExtra("path"));
    }
}
