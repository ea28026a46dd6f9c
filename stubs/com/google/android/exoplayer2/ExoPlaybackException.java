/* Stand-in for ExoPlayer's ExoPlaybackException: a playback error. */
package com.google.android.exoplayer2;

/**
 * Not an Exception here, unlike ExoPlayer's class.
 */
public class ExoPlaybackException {
}
