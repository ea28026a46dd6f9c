/*
 * Static helpers shared by the screens. They cover the folder layout under the public Movies
 * directory, per-tool output folders, time and file-name formatting, media probing, thumbnails,
 * sharing through the app's FileProvider, and simple toasts and dialogs. Folder paths are computed
 * once when the class loads; nothing in this class creates the folders. The tool constants index
 * TOOL_FOLDERS, so getToolFolder(CUT) yields the Cut folder.
 */
package com.app.videoeditor.videoallinone.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.app.videoeditor.videoallinone.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the screens, and the app's folders on external storage.
 */
public class AppUtils {

    /**
     * Computed at class load; the folders below hang off .temp, whose leading dot hides them from
     * listings that skip dot-names.
     */
    public static final String OUTPUT_FOLDER_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/VideoAllInOne";
    public static final String tempFolderPath = OUTPUT_FOLDER_PATH + "/.temp";
    public static final String BLUR_DIR = tempFolderPath + "/blur";
    public static final String BLACK_WHITE_DIR = tempFolderPath + "/black_white";
    public static final String THUMBNAIL_DIR = tempFolderPath + "/thumbnail";
    public static final String EFFECT_PREVIEW_DIR = tempFolderPath + "/effect";
    public static final String IMAGE_FOLDER = tempFolderPath + "/image";

    /** One output folder per tool, in the order of the saved-files grid. */
    private static final String[] TOOL_FOLDERS = {"Join", "Cut", "Convert", "Reverse", "Omit", "Split",
            "Speed", "VideoToAudio", "Mute", "ExtractFrame", "Resize", "Gif", "Boomerang", "Thumbnail",
            "CombineVideo", "Rotate", "Mirror", "VideoEffect", "BlackWhite", "Volume", "AddMusic", "Crop",
            "ReplaceAudio", "ColorOverlay", "Watermark", "BlurBackground", "Background", "Compress",
            "SplitScreen", "Adjust", "Fade", "Wave"};
    /**
     * Each value is the index of its folder in TOOL_FOLDERS: CUT = 1 picks "Cut", EXTRACT_FRAME =
     * 9 picks "ExtractFrame" and FADE = 30 picks "Fade". Indices with no constant here still have
     * a folder.
     */
    public static final int CUT = 1, CONVERT = 2, OMIT = 4, SPLIT = 5, SPEED = 6, VIDEO_TO_AUDIO = 7,
            EXTRACT_FRAME = 9, RESIZE = 10, GIF = 11, COMBINE_VIDEO = 14, ROTATE = 15, BLACK_WHITE = 18,
            VOLUME = 19, CROP = 21, COLOR_OVERLAY = 23, BLUR_BACKGROUND = 25, BACKGROUND = 26, ADJUST = 29,
            FADE = 30;
    /**
     * Static fields are initialised in text order, so this line must stay below TOOL_FOLDERS and
     * OUTPUT_FOLDER_PATH; above them, getToolFolder would fail on a null array.
     */
    public static final String extractFramePath = getToolFolder(EXTRACT_FRAME);

    public static String getToolFolder(int tool) {
        // An index outside 0 to 31 throws ArrayIndexOutOfBoundsException.
        return OUTPUT_FOLDER_PATH + "/" + TOOL_FOLDERS[tool];
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Seconds as "MM:SS", or "H:MM:SS" from an hour on. */
    public static String formatTime(Context context, long seconds) {
        // For example, 125 gives 02:05 and 3725 gives 1:02:05.
        return DateUtils.formatElapsedTime(seconds);
    }

    /** The title without the characters that a file name may not hold, and the time of now. */
    public static String getDefaultFileName(String title) {
        // Locale.US keeps the digits ASCII whatever language is chosen in settings.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Each of \ / : * ? " < > | becomes an underscore, e.g. "a:b" gives "a_b_" followed by the
        // time.
        return title.replaceAll("[\\\\/:*?\"<>|]", "_") + "_" + time;
    }

    /** Shows the error text until the user types into the field, then hides it. */
    public static void showFieldError(EditText editText, final TextView errorText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every change, so clearing the field shows the error again.
                errorText.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** The extension of a path in lower case, without the dot. */
    public static String getFileExtension(String path) {
        // Takes everything after the last dot. A path with no dot has lastIndexOf -1, so the whole
        // path comes back in lower case. ROOT avoids locale-specific case rules such as the
        // Turkish dotless i.
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** The frame rate of the video's first video track, or 0 when it is unknown. */
    public static int getFrameRate(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            // Returns at the first video track that declares a frame rate; tracks without
            // KEY_FRAME_RATE are passed over.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // An unreadable source or a track without a MIME type lands in the catch, and the
                // method yields 0.
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")
                        && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    return format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Runs on every exit, including the early return, so the extractor is always released.
            extractor.release();
        }
        return 0;
    }

    /** Lets go of the retriever's decoder and file; a failure to do so leaves nothing to undo. */
    public static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
    }

    /** An image file as it is, or a frame of a video file; null when neither can be read. */
    public static Bitmap getThumbnail(String path) {
        // Tries an image decode first; for a video the decode returns null, and a MINI_KIND frame
        // is taken instead.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap != null ? bitmap : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The wildcard type lets any receiving app accept the file, whatever its type.
        intent.setType("*/*");
        // The authority must match a provider declared as the package name plus ".provider", and
        // the file must lie under a path that provider exposes, or getUriForFile throws
        // IllegalArgumentException.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                context.getPackageName() + ".provider", new File(path)));
        // Grants the chosen app read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static boolean deleteFile(Context context, String path) {
        // Returns false when the file is missing or cannot be deleted; a folder is removed only
        // when it is empty.
        return new File(path).delete();
    }

    public static void showDialog(Context context, String message, DialogInterface.OnDismissListener listener) {
        // The listener runs on any dismissal, whether by the button or by a tap outside; OK has no
        // handler of its own.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(listener)
                .show();
    }
}
