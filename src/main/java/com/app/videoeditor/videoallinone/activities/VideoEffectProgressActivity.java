package com.app.videoeditor.videoallinone.activities;

/**
 * The progress screen of the video effects: the colour overlay ("effect_name" "overlay").
 */
public class VideoEffectProgressActivity extends ProgressActivity {
}
