/*
 * Starts playback at once through OnvifStartRunnable.startPlaying, posting to the UI thread and
 * leaving the activity's streaming fields as they already are.
 */
package net.solrovan.onvifer;

/**
 * Nothing to fetch first: the saved device holds the stream URL.
 */
class RtspStartRunnable extends Thread {
    final PlayVideoActivity activity;

    RtspStartRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        OnvifStartRunnable.startPlaying(activity);
    }
}
