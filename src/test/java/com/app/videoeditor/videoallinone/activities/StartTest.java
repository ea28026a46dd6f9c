/*
 * Follows the start of the app. The permissions screen requests its permissions, is answered with
 * all of them granted, and starts HomeActivity. The home screen's tool grid then starts the video
 * picker for the first tile and the settings screen for the last one. Every answer is fed back by
 * hand through Robolectric's shadows, so no real permission dialog or picker runs.
 */
package com.app.videoeditor.videoallinone.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.VideoTest;
import com.app.videoeditor.videoallinone.models.VideoInfo;
import com.app.videoeditor.videoallinone.utils.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends VideoTest {

    /**
     * Scrolls first so the tile is laid out with a view holder, and idles the main looper so that
     * layout actually runs. Without this, findViewHolderForAdapterPosition can return null for a
     * tile that is off screen.
     */
    private static void tap(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void launcherAllowsPermissionsThenHomeOpensEachTool() throws Exception {
        PermissionsActivity permissions = Robolectric.setupActivity(PermissionsActivity.class);
        permissions.findViewById(R.id.allow_lnr).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        // The answer below is sent back with the same request code, 101, that the screen used.
        assertEquals(101, request.requestCode);
        // A new int array holds only zeros, and zero is PackageManager.PERMISSION_GRANTED, so
        // every requested permission counts as granted.
        int[] granted = new int[request.requestedPermissions.length];
        permissions.onRequestPermissionsResult(101, request.requestedPermissions, granted);
        Intent home = shadowOf(permissions).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // The home screen is built from the very intent the permissions screen started, so any
        // extras on that intent reach it.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        RecyclerView tools = activity.findViewById(R.id.tool_recycler);
        // A tool that edits one video asks for it in the picker first: the cut tile.
        tap(tools, 0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(JoinVideoActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is answered with RESULT_OK and the test video under the key "video". The cast
        // selects the Parcelable overload of putExtra. The cut screen must then receive the same
        // video path and ACTION_CUT.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("video", (android.os.Parcelable) video));
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutPreviewActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(IntentKeys.ACTION_CUT, cut.getStringExtra(IntentKeys.ACTION));
        assertEquals(video.videopath, ((VideoInfo) cut.getParcelableExtra("video")).videopath);
        // The last three tiles open at once: combine, saved files, settings.
        int count = tools.getAdapter().getItemCount();
        // Taking the position from the adapter's count keeps this tap on the last tile however
        // many tiles come before it.
        tap(tools, count - 1);
        assertEquals(AppSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
