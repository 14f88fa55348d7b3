/*
 * Checks that the accessories picker keeps the materials it fetched, and drops one the server
 * marks withdrawn only when it fetches again. shown() counts what a grid's adapter holds. The test
 * changes the shared EditingMethods.MATERIALS entry in place and restores it in finally, so later
 * tests see it unchanged.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.EditingMethods;

/** The accessories picker keeps the materials it got, and drops those the server withdraws. */
@RunWith(RobolectricTestRunner.class)
public class AccessoriesTest extends AppHarness {

    private static int shown(AccessoriesActivity picker, int grid) {
        return ((GridView) picker.findViewById(grid)).getAdapter().getCount();
    }

    @Test
    public void thePickerKeepsWhatItGotAndDropsWithdrawnOnes() {
        // Opened on the text tab, the picker fetches all three kinds and keeps them.
        AccessoriesActivity picker = Robolectric.buildActivity(AccessoriesActivity.class,
                new Intent().putExtra("materialType", "2")).setup().get();
        // The materialType extra "2" opens the picker with the text tab checked and the text grid
        // showing.
        assertTrue(((RadioButton) picker.findViewById(R.id.accessories_text_btn)).isChecked());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.accessories_text_gv).getVisibility());
        // The grids fill only after the fetch returns, so the test waits until all three hold
        // their counts: 4 lovely, 3 text, 3 cartoon.
        waitFor(() -> shown(picker, R.id.accessories_lovely_gv) == 4 && shown(picker, R.id.accessories_text_gv) == 3
                && shown(picker, R.id.accessories_cartoon_gv) == 3);

        EditingMethods.Material first = EditingMethods.MATERIALS.get(0);
        try {
            // The operator withdraws a lovely accessory: a picker that asks no more still lists it,
            // one that asks again drops it.
            first.disable = 1;
            first.updated = System.currentTimeMillis();
            // With refresh false the picker lists what it already holds without asking the server,
            // so the withdrawn entry is still among the four.
            AccessoriesActivity kept = Robolectric.buildActivity(AccessoriesActivity.class,
                    new Intent().putExtra("refresh", false)).setup().get();
            assertEquals(4, shown(kept, R.id.accessories_lovely_gv));
            // Without the refresh extra this picker asks again, and once the answer arrives it
            // shows three.
            AccessoriesActivity again = Robolectric.buildActivity(AccessoriesActivity.class).setup().get();
            waitFor(() -> shown(again, R.id.accessories_lovely_gv) == 3);
        } finally {
            // Restoring in finally means a failed assertion cannot leave the shared material
            // withdrawn for other tests.
            first.disable = 0;
            first.updated = System.currentTimeMillis();
        }
    }
}
