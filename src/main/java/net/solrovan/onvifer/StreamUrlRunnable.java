/*
 * Sets recordError only when the device has no H.264 profile token; with a token it changes
 * nothing and leaves any earlier error in place.
 */
package net.solrovan.onvifer;

/**
 * Recording takes the H.264 profile's stream: without such a profile there is nothing to record.
 */
class StreamUrlRunnable implements Runnable {
    final PlayVideoActivity activity;

    StreamUrlRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.deviceInfo.sH264StreamingProfileToken == null) {
            activity.recordError = "This device has no H.264 profile to record from.";
        }
    }
}
