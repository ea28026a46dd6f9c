/*
 * Drives screens in Robolectric the way a user would: touches are built as MotionEvents and
 * dispatched to a view, list items are scrolled into place before they are tapped, and the save
 * dialog is filled in and confirmed. Every helper idles the main looper first or in between, so
 * layouts and posted work are done before it measures or finds views. open builds an activity
 * through its full start-up and then waits for the ffmpeg runs it began.
 */
package com.app.videoeditor.videoallinone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.models.VideoInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A user's touches, taps and answers in the save dialog, and the edit that they start.
 */
public final class Ui {

    private Ui() {
    }

    /** A finger put down and moved across a view, in fractions of its size inside the padding. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        shadowOf(Looper.getMainLooper()).idle();
        // Fractions are of the content area: with width 200 and padding 10 on each side the
        // content is 180 wide, so a fraction of 0.25 lands at x = 10 + 45 = 55.
        float left = view.getPaddingLeft(), width = view.getWidth() - left - view.getPaddingRight();
        float top = view.getPaddingTop(), height = view.getHeight() - top - view.getPaddingBottom();
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The three events share one down time and are 10 ms apart: down at the start point, then
        // move and up both at the end point.
        for (int i = 0; i < actions.length; i++) {
            float x = left + (i == 0 ? fromX : toX) * width, y = top + (i == 0 ? fromY : toY) * height;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10L, actions[i], x, y, 0));
        }
    }

    /** A drag along a bar, from one fraction of its length to another. */
    public static void slide(View bar, float from, float to) {
        drag(bar, from, 0.5f, to, 0.5f);
    }

    /** Lets a screen's file listing, done off the main thread, arrive. */
    public static void awaitListing() throws InterruptedException {
        // A fixed wait of 20 rounds of 20 ms, about 0.4 s, idling after each round; nothing checks
        // that the listing has arrived.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The item at a position of a list, laid out on the screen. */
    public static View item(RecyclerView list, int position) {
        // Scrolling first makes the list lay out and bind a holder for the position before it is
        // looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap on the item at a position of a list. */
    public static void tapItem(RecyclerView list, int position) {
        item(list, position).performClick();
    }

    /** Types the name into the open save dialog (null keeps its default) and taps OK. */
    public static Intent saveAs(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (name != null) {
            ((EditText) dialog.findViewById(com.app.videoeditor.videoallinone.R.id.file_name)).setText(name);
        }
        dialog.findViewById(com.app.videoeditor.videoallinone.R.id.ok_btn).performClick();
        // The activity that OK started, or null when it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** An intent for the screen with the video as its "video" extra (none when null) and key, value extras. */
    public static Intent intent(Class<? extends Activity> screen, VideoInfo video, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (video != null) {
            intent.putExtra("video", (Parcelable) video);
        }
        // Extras must come in key, value pairs: index i is a key and i + 1 is its string value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    public static <T extends Activity> T open(Class<T> screen, VideoInfo video, String... extras) throws Exception {
        return open(intent(screen, video, extras));
    }

    /** Opens the screen that an intent names and lets its ffmpeg runs end. */
    public static <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and becoming visible before the
        // ffmpeg wait.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestVideos.awaitFfmpeg();
        return activity;
    }
}
