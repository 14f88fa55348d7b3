/*
 * Walks one DIY card through DiyActivity from start to finish. Each tool is opened from the fan by
 * its index. Pickers such as AccessoriesActivity and BackgroundBorderActivity are built from the
 * intents DiyActivity starts for result and answered through the CardEditing helpers. Every result
 * is checked as a FreeCell in the FreePuzzleView's token list. The steps have to run in this
 * order: the background picker's second visit depends on what the first one stored, the layer
 * moves act on cells added earlier, and Next draws everything added so far into the screenshot
 * handed to SendCardActivity.
 */
package com.belvalor.xiangla.ui;

import static com.belvalor.xiangla.ui.CardEditing.cells;
import static com.belvalor.xiangla.ui.CardEditing.pick;
import static com.belvalor.xiangla.ui.CardEditing.pickMaterial;
import static com.belvalor.xiangla.ui.CardEditing.tap;
import static com.belvalor.xiangla.ui.CardEditing.takePhoto;
import static com.belvalor.xiangla.ui.CardEditing.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.image.BordersImageProcessor;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.widget.ColorPickerView;
import com.belvalor.xiangla.widget.DiyComposerWrapper;
import com.belvalor.xiangla.widget.FreeCell;
import com.belvalor.xiangla.widget.FreePuzzleView;
import com.belvalor.xiangla.widget.RecordPlayerComponnentOfDiy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Job 13: a DIY card from a photo, an accessory, a background and a border, a styled text frame
 * and a voice take, with its layers rearranged, then on to be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyTest extends AppHarness {

    /** Opens the tool fan and taps a tool: 0 photo, 1 accessories, 2 record, 3 text, 4 border. */
    private static void tool(DiyActivity diy, int index) {
        // The fan's tools are clickable only while it is shown, so the assertion fails at once if
        // the toggle did not open it.
        diy.findViewById(R.id.diy_show_hide_iv).performClick();
        DiyComposerWrapper fan = (DiyComposerWrapper) diy.findViewById(R.id.diy_composer_wrapper);
        assertTrue(fan.getChildAt(index).isClickable());
        fan.getChildAt(index).performClick();
    }


    @Test
    public void photoAccessoryBackgroundBorderTextVoiceLayersThenNext() throws Exception {
        CardEditing.sdCard();
        DiyActivity diy = Robolectric.buildActivity(DiyActivity.class).setup().get();
        FreePuzzleView view = diy.getFreePuzzleView();

        tool(diy, 0);
        // takePhoto supplies a 300 by 200 picture, and the first cell must hold it at that width.
        takePhoto(diy, 300, 200);
        FreeCell photo = cells(view).get(0);
        assertEquals(300, photo.getBitmap().getWidth());
        // It lands in the middle of the card, which lies below the layer tools.
        assertTrue(view.getTop() > 0);
        assertEquals(view.getWidth() / 2f, photo.getCenter().x, 1);
        assertEquals(view.getHeight() / 2f, photo.getCenter().y, 1);
        // Framed, then turned again with no new frame, a cell keeps a picture it can draw.
        FreeCell framed = new FreeCell(view.getTokenList(), photo.getBitmap());
        float[] frame = {0, 0, 200, 150, 0};
        framed.randomAnim(new BordersImageProcessor(BordersImageProcessor.mFrame1Res), frame);
        framed.randomAnim(null, frame);
        assertFalse(framed.getBitmap().isRecycled());
        // Its corner handle turns and scales it: dragged out along the diagonal, it grows.
        RectF before = photo.mapRectF(), handle = photo.getRotateRectF();
        touch(view, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY());
        touch(view, MotionEvent.ACTION_MOVE, handle.centerX() + 30, handle.centerY() + 20);
        touch(view, MotionEvent.ACTION_UP, handle.centerX() + 30, handle.centerY() + 20);
        assertTrue(photo.mapRectF().width() > before.width() + 40);

        tool(diy, 1);
        // Picks item 4 of the lovely grid; the new cell comes second in the token list, after the
        // photo.
        pickMaterial(diy, AccessoriesActivity.class, R.id.accessories_lovely_gv, 4);
        FreeCell accessory = cells(view).get(1);

        // The first visit to the backgrounds asks the server for both kinds and keeps them.
        tool(diy, 4);
        BackgroundBorderActivity backgrounds = pickMaterial(diy, BackgroundBorderActivity.class,
                R.id.accessories_background_gv, 3);
        // After the first visit the accessories database answers three rows for "5".
        assertEquals(3, DBUtil.getAccessoriesDatabase().query("5").size());
        // Later visits list what was kept and open on the kind picked last; a border.
        tool(diy, 4);
        ShadowActivity.IntentForResult asked = shadowOf(diy).getNextStartedActivityForResult();
        // The second start carries refresh false, and the picker still lists three items from what
        // it kept.
        assertFalse(asked.intent.getBooleanExtra("refresh", true));
        BackgroundBorderActivity borders = Robolectric.buildActivity(BackgroundBorderActivity.class,
                asked.intent).setup().get();
        assertEquals(3, ((android.widget.GridView) borders.findViewById(R.id.accessories_background_gv))
                .getAdapter().getCount());
        ((RadioButton) borders.findViewById(R.id.accessories_border_btn)).setChecked(true);
        pick(diy, asked, borders, R.id.accessories_border_gv, 3, 1);
        tool(diy, 4);
        Intent third = shadowOf(diy).getNextStartedActivityForResult().intent;
        assertTrue(((RadioButton) Robolectric.buildActivity(BackgroundBorderActivity.class, third).setup().get()
                .findViewById(R.id.accessories_border_btn)).isChecked());

        // A text frame, double tapped, written in a bold face and the blue of the colour ring.
        tool(diy, 3);
        // A new text frame becomes the current token and shows 双击输入 until it is written; two taps
        // on it open the text editor.
        FreeCell text = view.getTokenList().getToken();
        assertEquals("双击输入", text.getText());
        tap(view, text);
        tap(view, text);
        View editor = diy.findViewById(R.id.text_editor_View);
        assertEquals(View.VISIBLE, editor.getVisibility());
        ((EditText) editor.findViewById(R.id.et_content)).setText("新年好");
        // The style panel opens here, and checking the radio found by id (1 << 3) | 1 = 9 gives
        // the bold face asserted after saving.
        editor.findViewById(R.id.tv_style_btn).performClick();
        ((RadioButton) editor.findViewById((1 << 3) | 1)).setChecked(true);
        ColorPickerView ring = (ColorPickerView) editor.findViewById(R.id.color_picker);
        waitFor(() -> ring.getWidth() > 0);
        // The ring is touched 0.4 of its width from its centre, at an angle of 2π·2/6, which is
        // 120°. On a 200-pixel ring that is (100 − 40, 100 + 69.3) = (60, 169.3). The centre is
        // tapped afterwards, before saving.
        float cx = ring.getWidth() / 2f, cy = ring.getHeight() / 2f, r = ring.getWidth() * 0.4f;
        double blue = 2 * Math.PI * 2 / 6;
        touch(ring, MotionEvent.ACTION_DOWN, cx + (float) (r * Math.cos(blue)), cy + (float) (r * Math.sin(blue)));
        touch(ring, MotionEvent.ACTION_UP, cx + (float) (r * Math.cos(blue)), cy + (float) (r * Math.sin(blue)));
        touch(ring, MotionEvent.ACTION_DOWN, cx, cy);
        touch(ring, MotionEvent.ACTION_UP, cx, cy);
        editor.findViewById(R.id.btn_textedit_save).performClick();
        assertEquals("新年好", text.getText());
        assertEquals(Color.BLUE, text.getColor());
        assertEquals(Typeface.DEFAULT_BOLD, text.getTypeface());
        assertEquals(Typeface.BOLD, text.getStyle());

        // A voice take: recording starts at once; confirming it offers the take for playing.
        tool(diy, 2);
        RecordPlayerComponnentOfDiy recorder = (RecordPlayerComponnentOfDiy) diy.findViewById(R.id.diy_record_player);
        assertEquals(RecordPlayerComponnentOfDiy.STATE_RECORDING, recorder.getState());
        recorder.findViewById(R.id.record_confirm_btn).performClick();
        assertEquals(RecordPlayerComponnentOfDiy.STATE_PREPARE_PLAY, recorder.getState());
        assertEquals(View.VISIBLE, diy.findViewById(R.id.diy_play_record_iv).getVisibility());

        // Layers: the text goes down under the accessory, the accessory is deleted.
        diy.findViewById(R.id.diy_layer_down_iv).performClick();
        // Cells are listed bottom to top. Moving the text, the current token, one layer down turns
        // photo, accessory, text into photo, text, accessory.
        assertEquals(Arrays.asList(photo, text, accessory), cells(view));
        // setTokenCell makes a cell current, and the delete and up buttons act on that cell.
        view.getTokenList().setTokenCell(accessory);
        diy.findViewById(R.id.diy_layer_delete_iv).performClick();
        assertEquals(Arrays.asList(photo, text), cells(view));
        view.getTokenList().setTokenCell(photo);
        diy.findViewById(R.id.diy_layer_up_iv).performClick();
        // Moving the photo up puts it last, above the text.
        assertEquals(Arrays.asList(text, photo), cells(view));

        // Next: the composed card (background, border, text, photo) and the take go to sending.
        diy.findViewById(R.id.diy_next_step_ll).performClick();
        CardEditing.DrawnCanvas drawn = new CardEditing.DrawnCanvas(view);
        // The drawn bitmaps must be, in order, the image-cache entries for the paths the
        // background and border pickers returned, then the photo's own bitmap. The text is drawn
        // separately, in blue.
        assertEquals(Arrays.asList(
                Session.getInstance().getImageCache().get(shadowOf(backgrounds).getResultIntent().getStringExtra("picture")),
                Session.getInstance().getImageCache().get(shadowOf(borders).getResultIntent().getStringExtra("picture")),
                photo.getBitmap()), drawn.bitmaps);
        assertEquals(Arrays.asList("新年好"), drawn.texts);
        assertEquals(Arrays.asList(Color.BLUE), drawn.textColors);
        Intent send = shadowOf(diy).getNextStartedActivity();
        assertEquals(SendCardActivity.class.getName(), send.getComponent().getClassName());
        // The recorder's take goes on under "record_path", and the screenshot handed on has
        // exactly the puzzle view's size.
        assertEquals(recorder.getRecordPath(), send.getStringExtra("record_path"));
        int[] size = EditPicTest.size(send.getStringExtra(Constants.SCREENSHOT_PATH));
        assertEquals(view.getWidth(), size[0]);
        assertEquals(view.getHeight(), size[1]);

        // A second text frame opens the editor empty; saved unpicked, it keeps a face the picker lacks.
        tool(diy, 3);
        FreeCell second = view.getTokenList().getToken();
        // SERIF is set directly on the cell, so saving with no style chosen must leave it in
        // place.
        second.setTypeFace(Typeface.SERIF, Typeface.NORMAL);
        tap(view, second);
        tap(view, second);
        assertEquals("", ((EditText) editor.findViewById(R.id.et_content)).getText().toString());
        editor.findViewById(R.id.btn_textedit_save).performClick();
        assertEquals(Typeface.SERIF, second.getTypeface());
    }
}
