/*
 * Handles MediaPlayer errors for PlayVideoFileActivity by logging both error codes and showing a
 * short message.
 */
package net.solrovan.onvifer;

import android.media.MediaPlayer;

import net.solrovan.android.utility;

/**
 * Logs a playback error and tells the user, instead of the video view's own dialog.
 */
class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final PlayVideoFileActivity activity;

    VideoErrorListener(PlayVideoFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        utility.logMessage(activity, "Video playback error, what: " + what + ", extra: " + extra);
        utility.showMessage(activity, "Unable to play this video.");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
