package net.solrovan.onvifer;

/**
 * Recording takes the H.264 profile's stream: without such a profile there is nothing to record.
 */
class StreamUrlRunnable implements Runnable {
    final PlayVideoActivity a;

    StreamUrlRunnable(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        if (a.deviceInfo.sH264StreamingProfileToken == null) {
            a.recordError = "This device has no H.264 profile to record from.";
        }
    }
}
