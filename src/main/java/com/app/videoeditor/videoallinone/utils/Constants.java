/*
 * String values passed in intent extras between the effect, frame-picker and layout screens. The
 * four-video layout names also key FfmpegCommands.JOIN_LAYOUTS, so the values on both sides must
 * stay identical.
 */
package com.app.videoeditor.videoallinone.utils;

/**
 * Values that the effect and layout screens send on.
 */
public class Constants {

    public static final String EFFECT_TYPE = "effect_type";
    public static final String BLACK_WHITE = "black_white";
    public static final String BLUR_BACKGROUND = "blur_background";

    public static final String EXTRA_FROM = "extra_from";
    public static final String FROM_FRAME_PICKER = "frame_picker";

    /** The five layouts of four videos besides the 2x2 grid "4": in a row, or one beside three. */
    public static final String VIDEO_TYPE_FOUR_1 = "4_horizontal";
    public static final String VIDEO_TYPE_FOUR_2 = "1_top_3_bottom";
    public static final String VIDEO_TYPE_FOUR_3 = "3_top_1_bottom";
    public static final String VIDEO_TYPE_FOUR_4 = "1_left_3_right";
    public static final String VIDEO_TYPE_FOUR_5 = "3_left_1_right";
}
