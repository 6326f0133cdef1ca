/*
 * Starts PlayVideoFileActivity's videoView as soon as its MediaPlayer reports the source prepared,
 * so playback begins without a user tap.
 */
package net.solrovan.onvifer;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final PlayVideoFileActivity activity;

    VideoPreparedListener(PlayVideoFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.videoView.start();
    }
}
