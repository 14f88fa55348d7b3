/*
 * Drives the puzzle screen end to end under Robolectric: the larger grid is refused, a 300×300
 * photo is taken, and the cut bitmap is checked. The 3×3 option is then reshuffled several times,
 * and each order handed to the preview must pass solvable(). The last preview intent then starts
 * the card editor, whose SMS share must upload the puzzle to the backend. Each
 * getNextStartedActivity call consumes one started intent, so every tap on the finish button is
 * paired with exactly one read.
 */
package com.belvalor.xiangla.ui;

import static com.belvalor.xiangla.ui.CardEditing.takePhoto;
import static com.belvalor.xiangla.ui.CardEditing.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.stream.Collectors;

import backend.ShareMethods;

/** Job 19: know me best: a photo becomes a shuffled 3×3 puzzle that can be solved, then its preview. */
@RunWith(RobolectricTestRunner.class)
public class KnowMeBestTest extends AppHarness {

    /**
     * Checks that an order holds each piece once with the blank (8) in its corner, and that the
     * sliding puzzle can be solved: then its inversions are even.
     */
    private static void solvable(String cutOrder) {
        // The order arrives as nine comma-separated piece numbers, and the index in the array is
        // the cell on the board.
        String[] order = cutOrder.split(",");
        // Sorting as strings is enough because every piece is one digit. A repeated or missing
        // piece, such as "0,0,2,…", changes the joined string and fails here.
        assertEquals("0,1,2,3,4,5,6,7,8", Arrays.stream(order).sorted().collect(Collectors.joining(",")));
        // The blank must sit in the last cell, the bottom-right corner.
        assertEquals("8", order[8]);
        int inversions = 0;
        for (int i = 0; i < 9; i++) {
            for (int j = i + 1; j < 9; j++) {
                // String comparison equals numeric comparison for one-digit pieces. Each pair that
                // is out of order adds one, so "1,0,2,3,4,5,6,7,8" counts exactly 1.
                inversions += order[j].compareTo(order[i]) < 0 ? 1 : 0;
            }
        }
        // The blank is last and is the largest piece, so it adds no inversions, and on a board
        // three wide the parity of the tiles alone decides solvability. The example above with 1
        // inversion fails this check.
        assertEquals(0, inversions % 2);
    }

    @Test
    public void photoBecomesASolvablePuzzleThenItsPreview() throws Exception {
        KnowMeBestActivity game = Robolectric.buildActivity(KnowMeBestActivity.class).setup().get();
        // Before any photo the finish button exists but is not shown.
        assertFalse(CardEditing.find(game.getWindow().getDecorView(), "完成").isShown());

        // Only the 3×3 game is open; the bigger ones are refused.
        ((RadioButton) game.findViewById(R.id.open_style_16)).setChecked(true);
        // Choosing the larger grid is answered with a refusal toast instead of a new board.
        assertEquals("对不起，目前第一关无人通过，需要有人通过第一关才可以使用后续功能！", ShadowToast.getTextOfLatestToast());
        // The refusal also unchecks the option again, so the 3×3 board stays selected.
        assertFalse(((RadioButton) game.findViewById(R.id.open_style_16)).isChecked());

        ((RadioButton) game.findViewById(R.id.open_style_photo_take_btn)).setChecked(true);
        // The size of the fake photo drives the widths checked below: the picture stays 300 and
        // the cut puzzle becomes 303.
        takePhoto(game, 300, 300);
        ImageView puzzle = (ImageView) game.findViewById(R.id.puzzle_iv);
        // nine 100-pixel pieces with a pixel between them
        assertEquals(303, ((BitmapDrawable) puzzle.getDrawable()).getBitmap().getWidth());
        // Once the puzzle is shown, the text block is removed from the layout entirely (GONE), not
        // just hidden.
        assertEquals(View.GONE, game.findViewById(R.id.text_ll).getVisibility());

        // Shuffling again gives another solvable order.
        for (int i = 0; i < 5; i++) {
            // Clicking the 3×3 option again reshuffles the board, so each pass can check a fresh
            // order.
            game.findViewById(R.id.open_style_9).performClick();
            tapText(game, "完成");
            // Reading the started intent consumes it, so the next pass sees only the intent from
            // its own tap.
            Intent preview = shadowOf(game).getNextStartedActivity();
            assertEquals("3*3", preview.getStringExtra("cutPattern"));
            solvable(preview.getStringExtra("cutOrder"));
        }

        // Done: the preview gets the puzzle picture, the photo, the order and the pattern.
        tapText(game, "完成");
        Intent preview = shadowOf(game).getNextStartedActivity();
        assertEquals(CardEditorActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("疯狂拼图", preview.getStringExtra("title"));
        // The screenshot is the cut puzzle, 303 wide, while picturePath below is the untouched
        // 300-wide photo.
        assertEquals(303, EditPicTest.size(preview.getStringExtra(Constants.EXTRA_SCREENSHOT_PATH))[0]);
        assertEquals(300, EditPicTest.size(preview.getStringExtra("picturePath"))[0]);

        // The preview shares the puzzle by SMS: its page is built from that order and pattern.
        DeviceProvider.install();
        CardEditorActivity card = Robolectric.buildActivity(CardEditorActivity.class, preview).setup().get();
        // The list size is taken before sharing, so the entry at that index is the one this share
        // added.
        int shared = ShareMethods.SHARED.size();
        Intent sms = CardEditing.smsToContact(card);
        String[] upload = ShareMethods.SHARED.get(shared);
        assertEquals("puzzle", upload[0]);
        // The third field of the upload record must end the SMS text.
        assertTrue(sms.getStringExtra("sms_body").endsWith(upload[2]));
        // The key in the second field must name something the backend actually stored.
        assertNotNull(backend().stored(upload[1]));
    }
}
