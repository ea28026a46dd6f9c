/*
 * Each onCreate points Robolectric's external storage directory and public external storage
 * directory at one temporary folder. The folder is created only on the first call.
 */
package com.app.videoeditor.videoallinone.utils;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The app as the tests run it: with one external storage for the whole run, as a device has one,
 * so that the folders AppUtils keeps and those the FileProvider serves stay the same.
 */
public class TestVideoAllInOneApplication extends VideoAllInOneApplication {

    private static Path storage;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Folder creation fails with an IOException, which is rethrown unchecked because
            // onCreate cannot throw it.
            if (storage == null) {
                storage = Files.createTempDirectory("external-storage");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }
}
