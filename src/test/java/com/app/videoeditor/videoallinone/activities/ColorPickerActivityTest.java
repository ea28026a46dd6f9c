/*
 * Checks that the colour grid shows one cell per entry of the frame_clr array, and that tapping a
 * cell finishes the picker with RESULT_OK and that entry's colour in the "color_code" extra.
 */
package com.app.videoeditor.videoallinone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    @Test
    public void aPickedColourGoesBackToTheCaller() {
        ColorPickerActivity picker = Robolectric.setupActivity(ColorPickerActivity.class);
        int[] colours = picker.getResources().getIntArray(R.array.frame_clr);
        RecyclerView grid = picker.findViewById(R.id.color_recycler);
        // The item count is compared with the array, so a grid that drops or adds colours fails
        // here before any tap.
        assertEquals(colours.length, grid.getAdapter().getItemCount());
        Ui.tapItem(grid, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(colours[3], shadowOf(picker).getResultIntent().getIntExtra("color_code", 0));
        assertTrue(picker.isFinishing());
    }
}
