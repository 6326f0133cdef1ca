/*
 * Checks its conditions when it fires, not when posted, so a paused or finishing screen is left
 * alone and a player that is already playing is not started again.
 */
package net.solrovan.onvifer;

/**
 * Posted 5 s after every start: a media player that has not begun by then is started.
 */
class DelayedPlayRunnable implements Runnable {
    final PlayVideoActivity activity;

    DelayedPlayRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.pauseFlag.value || activity.isFinishing()) {
            return;
        }
        if (activity.mediaPlayer != null && !activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.start();
        }
    }
}
