/*
 * Gives each test a fresh temporary folder and, before the test runs, a four-second 320x240 clip
 * named "clip". The clip is already registered with the media shadows and is held in the video
 * field for opening screens.
 */
package com.app.videoeditor.videoallinone;

import com.app.videoeditor.videoallinone.models.VideoInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A test that starts with a real 4-second video made with ffmpeg, in its own folder.
 */
public abstract class VideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected VideoInfo video;

    @Before
    public void makeVideo() throws Exception {
        video = TestVideos.make(folder.getRoot(), "clip");
    }
}
