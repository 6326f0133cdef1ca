package net.solrovan.onvifer;

/**
 * Posted 5 s after every start: a media player that has not begun by then is started.
 */
class DelayedPlayRunnable implements Runnable {
    final PlayVideoActivity a;

    DelayedPlayRunnable(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        if (a.pauseFlag.value || a.isFinishing()) {
            return;
        }
        if (a.mediaPlayer != null && !a.mediaPlayer.isPlaying()) {
            a.mediaPlayer.start();
        }
    }
}
