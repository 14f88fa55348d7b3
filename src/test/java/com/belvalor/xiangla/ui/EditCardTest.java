/*
 * Drives the card editor under Robolectric and checks its cells by index. A template whose card
 * picture is already cached is opened, and the test waits until the slot picture has arrived.
 * CardEditing helpers and shadow activity results then play through the camera, accessory and
 * text-editing flows. The tests check the order of cells the editor builds for one and two
 * elements. They also check that cancelled or abandoned picks leave the cells as they were.
 * Finally, Next must draw the photo, card picture, text and accessory, save a screenshot of the
 * view's exact size and start SendCardActivity with the template.
 */
package com.belvalor.xiangla.ui;

import static com.belvalor.xiangla.ui.CardEditing.cache;
import static com.belvalor.xiangla.ui.CardEditing.cells;
import static com.belvalor.xiangla.ui.CardEditing.pickMaterial;
import static com.belvalor.xiangla.ui.CardEditing.png;
import static com.belvalor.xiangla.ui.CardEditing.tap;
import static com.belvalor.xiangla.ui.CardEditing.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.Template;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.widget.FreeCell;
import com.belvalor.xiangla.widget.FreePuzzleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 9: a template card gets a photo, an accessory and its text, then goes on to be sent. */
@RunWith(RobolectricTestRunner.class)
public class EditCardTest extends AppHarness {

    /** A template as the template list hands it over: its card picture is in the cache. */
    private static Template template() {
        // Both pictures are stored through backend() so the editor can fetch them, but only the
        // card picture is put into the image cache below, so the slot picture still has to be
        // fetched, which open() waits for.
        Template template = new Template();
        template.setTemplateId("t9");
        template.setTopicId("topic9");
        template.setDetailedPicture(backend().store(png(320, 480, Color.YELLOW), "png"));
        Template.Element element = new Template.Element();
        element.setElementId("e9");
        element.setTemplateId("t9");
        element.setPicture(backend().store(png(240, 200, Color.GRAY), "png"));
        // Positions are four comma-separated numbers; the slot runs from 40 to 280 across, 240
        // wide, which is the width the photo test expects the taken photo to be fitted to.
        element.setPicturePos("40,40,280,240");
        element.setText("生日快乐");
        element.setTextColor("#FF0000");
        element.setTextPos("40,300,280,360");
        List<Template.Element> elements = new ArrayList<Template.Element>();
        elements.add(element);
        template.setElements(elements);
        // The cache is keyed by the stored picture's reference, the same key the assertions later
        // use with Session's image cache to find the identical bitmap.
        cache(template.getDetailedPicture());
        return template;
    }

    /** The editor on a template, once it shows the photo (with the slot's own picture downloaded),
     * the card picture, the text and the camera icon. */
    private static EditCardActivity open(Template template) {
        // The template travels as a Parcelable extra named template, and setup() takes the
        // activity through create, start and resume before any view is looked up.
        EditCardActivity card = Robolectric.buildActivity(EditCardActivity.class,
                new Intent().putExtra("template", template)).setup().get();
        FreePuzzleView view = (FreePuzzleView) card.findViewById(R.id.edit_card_fv);
        // A one-element template gives four cells, which the tests index as 0 photo, 2 text and 3
        // camera icon; a non-null bitmap on cell 0 means the slot picture has been loaded.
        waitFor(() -> cells(view).size() == 4 && cells(view).get(0).getBitmap() != null);
        return card;
    }

    @Test
    public void photoAccessoryAndTextThenNext() throws Exception {
        Template template = template();
        EditCardActivity card = open(template);
        FreePuzzleView view = (FreePuzzleView) card.findViewById(R.id.edit_card_fv);
        FreeCell photo = cells(view).get(0), text = cells(view).get(2), camera = cells(view).get(3);
        assertEquals("生日快乐", text.getText());

        // The camera icon asks for a photo, which fills the slot at its width (240), in its shape.
        tap(view, camera);
        // The taken photo is 300x200 and keeps its own 300-pixel bitmap, but it is mapped to the
        // slot's width of 240, so its mapped height is 200 * 240 / 300 = 160.
        takePhoto(card, 300, 200);
        assertEquals(300, photo.getBitmap().getWidth());
        assertEquals(240, photo.mapRectF().width(), 0.5);
        assertEquals(160, photo.mapRectF().height(), 0.5);

        // An accessory from the lovely tab goes onto the card, selected.
        card.findViewById(R.id.edit_card_composer_accessories_ib).performClick();
        // Picks position 4 of the lovely grid; the new cell makes five and becomes the token
        // list's current token, which is how being selected is checked.
        pickMaterial(card, AccessoriesActivity.class, R.id.accessories_lovely_gv, 4);
        assertEquals(5, cells(view).size());
        FreeCell accessory = view.getTokenList().getToken();
        assertEquals(160, accessory.getBitmap().getWidth());

        // A double tap on the text opens the editor; saving writes the text into the card.
        // (on its left end, past its delete corner: the new accessory sits over the card's middle)
        RectF r = text.mapRectF();
        // Two taps at the same point make the double tap; the point is 30 in from the text's left
        // edge at its vertical centre, away from the accessory placed over the middle.
        tap(view, r.left + 30, r.centerY());
        tap(view, r.left + 30, r.centerY());
        View editor = card.findViewById(R.id.text_editor_View);
        assertEquals(View.VISIBLE, editor.getVisibility());
        ((EditText) editor.findViewById(R.id.et_content)).setText("小王生日快乐");
        editor.findViewById(R.id.btn_textedit_save).performClick();
        assertEquals("小王生日快乐", text.getText());
        assertEquals(View.GONE, editor.getVisibility());

        // Next: the card as drawn is written to a file that goes on to the send screen; it shows
        // the photo under the card picture, the new text and the accessory, without the icons.
        card.findViewById(R.id.edit_card__next_step_ll).performClick();
        // DrawnCanvas collects the bitmaps and texts the view draws, in draw order, so the list
        // below also proves the camera icon and selection corners are not drawn once Next is
        // pressed.
        CardEditing.DrawnCanvas drawn = new CardEditing.DrawnCanvas(view);
        assertEquals(Arrays.asList(photo.getBitmap(),
                Session.getInstance().getImageCache().get(template.getDetailedPicture()), accessory.getBitmap()),
                drawn.bitmaps);
        assertEquals(Arrays.asList("小王生日快乐"), drawn.texts);
        Intent send = shadowOf(card).getNextStartedActivity();
        assertEquals(SendCardActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("t9", ((Template) send.getParcelableExtra("template")).getTemplateId());
        // Only the file's bounds are read; they must equal the view's measured size, and the last
        // check rules out both being zero.
        int[] size = EditPicTest.size(send.getStringExtra(Constants.SCREENSHOT_PATH));
        assertEquals(view.getWidth(), size[0]);
        assertEquals(view.getHeight(), size[1]);
        assertTrue(view.getWidth() > 0);
    }

    @Test
    public void aTemplateWithTwoSlotsHasTheCardPictureOnceUnderItsTexts() {
        Template template = template();
        Template.Element second = new Template.Element();
        second.setElementId("e10");
        second.setTemplateId("t9");
        second.setPicture(template.getElements().get(0).getPicture());
        second.setPicturePos("40,380,280,440");
        second.setText("天天开心");
        second.setTextPos("40,450,280,470");
        template.getElements().add(second);
        EditCardActivity card = Robolectric.buildActivity(EditCardActivity.class,
                new Intent().putExtra("template", template)).setup().get();
        FreePuzzleView view = (FreePuzzleView) card.findViewById(R.id.edit_card_fv);
        // With two elements at least seven cells appear; only the count is awaited, since this
        // test reads no slot bitmap.
        waitFor(() -> cells(view).size() >= 7);
        Bitmap picture = Session.getInstance().getImageCache().get(template.getDetailedPicture());
        List<Object> layers = new ArrayList<Object>();
        for (FreeCell cell : cells(view)) {
            // Each cell becomes its text, "card" when its bitmap is the very cached card picture,
            // or null, so the expected list places the card picture once, at index 1, under both
            // texts.
            layers.add(cell.getText() != null ? cell.getText() : cell.getBitmap() == picture ? "card" : null);
        }
        assertEquals(Arrays.asList(null, "card", "生日快乐", null, "天天开心", null, null), layers);
    }

    @Test
    public void aCancelledPhotoOrPickLeavesTheCard() throws Exception {
        EditCardActivity card = open(template());
        FreePuzzleView view = (FreePuzzleView) card.findViewById(R.id.edit_card_fv);
        FreeCell photo = cells(view).get(0);
        Bitmap slot = photo.getBitmap();

        // The camera comes back without a photo: no editor opens.
        tap(view, cells(view).get(3));
        // The camera choice needs mounted external storage and DeviceProvider installed before the
        // dialog option is picked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceProvider.install();
        CardEditing.chooseInDialog("拍照");
        Intent camera = shadowOf(card).getNextStartedActivityForResult().intent;
        // A cancelled camera result must start no further activity for result, so no picture
        // editor follows.
        shadowOf(card).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(card).getNextStartedActivityForResult());

        // A photo from the album whose edit is given up: the slot keeps its picture.
        tap(view, cells(view).get(3));
        CardEditing.chooseInDialog("从相册选择");
        Intent album = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(card).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(EditPicTest.photo(50, 50, 1)))));
        Intent edit = shadowOf(card).getNextStartedActivityForResult().intent;
        EditPicActivity editor = EditPicTest.editor(edit.getStringExtra("path"));
        EditPicTest.giveUp(editor);
        // The editor's own result code and intent after giving up are relayed, and the slot must
        // keep the identical bitmap object it had before.
        shadowOf(card).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertSame(slot, photo.getBitmap());

        // Back from the accessories without picking one adds nothing.
        card.findViewById(R.id.edit_card_composer_cartoon_ib).performClick();
        Intent picker = shadowOf(card).getNextStartedActivityForResult().intent;
        // The cartoon button starts the material picker for result with materialType "3".
        assertEquals("3", picker.getStringExtra("materialType"));
        AccessoriesActivity accessories = Robolectric.buildActivity(AccessoriesActivity.class, picker).setup().get();
        // Backing out of the picker sets whatever result it sets on back; relaying that must leave
        // the four cells open() waited for.
        accessories.onBackPressed();
        shadowOf(card).receiveResult(picker, shadowOf(accessories).getResultCode(),
                shadowOf(accessories).getResultIntent());
        assertEquals(4, cells(view).size());
    }
}
