package net.solrovan.onvifer;

/**
 * Leaving the screen: pauseFlag, already raised, stops the streamers; a recording in progress is
 * ended so that it is saved as an MP4.
 */
class StreamStopRunnable implements Runnable {
    final PlayVideoActivity a;

    StreamStopRunnable(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        a.recordFlag.value = false;
    }
}
