package net.solrovan.onvifer;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final PlayVideoFileActivity a;

    VideoPreparedListener(PlayVideoFileActivity a) {
        this.a = a;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        a.videoView.start();
    }
}
