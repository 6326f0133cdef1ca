/*
 * Its whole effect is clearing the shared recordFlag; it leaves pauseFlag and the streamers
 * untouched.
 */
package net.solrovan.onvifer;

/**
 * Leaving the screen: pauseFlag, already raised, stops the streamers; a recording in progress is
 * ended so that it is saved as an MP4.
 */
class StreamStopRunnable implements Runnable {
    final PlayVideoActivity activity;

    StreamStopRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recordFlag.value = false;
    }
}
