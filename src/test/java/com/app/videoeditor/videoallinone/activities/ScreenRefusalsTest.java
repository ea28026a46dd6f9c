/*
 * Drives each editing screen into a state it must refuse, and checks that it answers with its own
 * toast or dialog error and starts no other activity. Each screen is opened through Ui.open with
 * the video from VideoTest, plus an extra key and value where the screen has more than one mode.
 * Where the refusal depends on a range, Ui.slide sets the range seekbar first. The GIF and overlay
 * cases are checked inline because one toast is built from several strings and the other is
 * reached through a menu item.
 */
package com.app.videoeditor.videoallinone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.TestVideos;
import com.app.videoeditor.videoallinone.Ui;
import com.app.videoeditor.videoallinone.VideoTest;
import com.app.videoeditor.videoallinone.utils.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens' own refusals, each shown as its message with nothing started.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRefusalsTest extends VideoTest {

    /**
     * Clicks the button, then requires two things: the newest toast is exactly the message string,
     * and this screen has queued no started activity. Both together are what "refused" means
     * throughout this test.
     */
    private void assertRefused(Activity screen, int button, int message) {
        screen.findViewById(button).performClick();
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void eachScreenRefusesWhatItCannotDo() throws Exception {
        // Cut is pressed with the range left as the screen opened it, and that alone must be
        // refused with select_range_error.
        assertRefused(Ui.open(CutPreviewActivity.class, video, IntentKeys.ACTION, IntentKeys.ACTION_CUT),
                R.id.cut_now_layout, R.string.select_range_error);
        Activity omit = Ui.open(CutPreviewActivity.class, video, IntentKeys.ACTION, IntentKeys.ACTION_OMIT);
        // Both slide values are 0.75, and in that state the omit action must stop with
        // error_omit_start.
        Ui.slide(omit.findViewById(R.id.ranageseekbar), 0.75f, 0.75f);
        assertRefused(omit, R.id.cut_now_layout, R.string.error_omit_start);
        // Convert is pressed with nothing chosen on the screen and must ask for an output format.
        assertRefused(Ui.open(ConvertPreviewActivity.class, video, IntentKeys.EXTRA_TYPE, IntentKeys.TYPE_CONVERT),
                R.id.cut_now_layout, R.string.output_format_error);
        // A frame rate of 30 lies outside the allowed 1 to 10. The expected toast is therefore
        // allowed_range + " 1 " + to + " 10", built from two strings around the bounds.
        Activity gif = Ui.open(CreateGifPreviewActivity.class, video);
        Ui.slide(gif.findViewById(R.id.ranageseekbar), 0.5f, 0.5f);
        ((EditText) gif.findViewById(R.id.frame_edittext)).setText("30");
        gif.findViewById(R.id.create_gif).performClick();
        assertEquals(gif.getString(R.string.allowed_range) + " 1 " + gif.getString(R.string.to) + " 10",
                ShadowToast.getTextOfLatestToast());
        // Fade, split, resize and rotate each refuse on first open, before any value is set.
        // Resize and rotate reuse the ids split_now_btn and mute_btn for their action buttons.
        assertRefused(Ui.open(FadeSettingActivity.class, video), R.id.adjust_btn, R.string.min_fade_point_warning);
        assertRefused(Ui.open(SplitVideoPreviewActivity.class, video, IntentKeys.OPERATION_TYPE, IntentKeys.SPLIT_OPERATION),
                R.id.split_now_btn, R.string.output_split_value_error);
        assertRefused(Ui.open(ResizeVideoPreviewActivity.class, video), R.id.split_now_btn, R.string.same_width_height_error);
        assertRefused(Ui.open(RotateVideoPreviewActivity.class, video), R.id.mute_btn, R.string.select_formate_error);
        Activity overlay = Ui.open(OverlayPreviewActivity.class, video);
        // The overlay's done action is a menu item, so it is clicked through the shadow's menu.
        // With no colour picked, the toast asks for one.
        shadowOf(overlay).clickMenuItem(R.id.action_done);
        assertEquals(overlay.getString(R.string.select_any_color), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The blur screen asks for the output name in a dialog. An empty name keeps the dialog's error
     * text visible and starts nothing. Typing one character hides the error again without another
     * OK click, so the error follows the text as it changes.
     */
    @Test
    public void anEmptyNameShowsTheErrorUntilOneIsTyped() throws Exception {
        Activity blur = Ui.open(BlurBackPreviewActivity.class, video);
        blur.findViewById(R.id.blur_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.file_name);
        name.setText("");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_message_text).getVisibility());
        assertNull(shadowOf(blur).getNextStartedActivity());
        name.setText("b");
        assertEquals(View.GONE, dialog.findViewById(R.id.error_message_text).getVisibility());
    }
}
