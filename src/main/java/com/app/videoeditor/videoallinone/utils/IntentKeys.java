/*
 * Extra keys and the values that screens send to ProgressActivity and to each other to name an
 * edit. Each key is followed by the value constants meant for it, e.g. ACTION with ACTION_CUT,
 * ACTION_OMIT and ACTION_EXTRACT_FRAME. Several keys share one purpose, so the sender and the
 * receiver must use the same key. The four-video layout names only alias Constants.
 */
package com.app.videoeditor.videoallinone.utils;

/**
 * The extra keys that say which edit a screen asks ProgressActivity for, and their values.
 */
public class IntentKeys {

    /**
     * Its values are the ACTION_ constants just below.
     */
    public static final String ACTION = "action";
    public static final String ACTION_CUT = "cut";
    public static final String ACTION_OMIT = "omit";
    public static final String ACTION_EXTRACT_FRAME = "extract_frame";

    /**
     * Its values are TYPE_CONVERT and TYPE_VIDEO_TO_AUDIO.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String TYPE_CONVERT = "convert";
    public static final String TYPE_VIDEO_TO_AUDIO = "video_to_audio";

    public static final String OPERATION_TYPE = "operation_type";
    public static final String SPLIT_OPERATION = "split";
    public static final String SPEED_OPERATION = "speed";
    public static final String VOLUME_OPERATION = "volume";

    public static final String FUNCTIONALITY_TYPE = "functionality_type";
    public static final String FADE = "fade";

    public static final String KEY_TYPE = "key_type";
    public static final String TYPE_CROP = "crop";

    public static final String KEY_OPERATION = "key_operation";
    public static final String OPERATION_ADJUST = "adjust";

    public static final String ACTION_TYPE = "action_type";
    public static final String ACTION_BACKGROUND = "background";

    public static final String SCREEN_TYPE = "screen_type";
    public static final String JOIN_VIDEO = "join_video";

    /** Screens opened from home carry this value under SOURCE_SCREEN or ORIGIN_SOURCE. */
    public static final String SOURCE_SCREEN = "source_screen";
    public static final String ORIGIN_SOURCE = "origin_source";
    public static final String HOME = "home";

    /** The folder a GIF is written to. */
    public static final String OUTPUT_FOLDER = "output_folder";

    /** The file list shows extracted frames. */
    public static final String FRAME = "frame";

    /**
     * These alias the Constants values, which also key FfmpegCommands.JOIN_LAYOUTS, so the names
     * cannot drift apart.
     */
    public static final String FOUR_VIDEO_LAYOUT_1 = Constants.VIDEO_TYPE_FOUR_1;
    public static final String FOUR_VIDEO_LAYOUT_2 = Constants.VIDEO_TYPE_FOUR_2;
    public static final String FOUR_VIDEO_LAYOUT_3 = Constants.VIDEO_TYPE_FOUR_3;
    public static final String FOUR_VIDEO_LAYOUT_4 = Constants.VIDEO_TYPE_FOUR_4;
    public static final String FOUR_VIDEO_LAYOUT_5 = Constants.VIDEO_TYPE_FOUR_5;
}
