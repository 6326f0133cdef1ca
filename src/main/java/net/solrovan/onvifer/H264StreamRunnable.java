/*
 * Runs the streamer's loop on the calling thread and blocks it until run returns. The surface is
 * set first, so the loop has a target from its start.
 */
package net.solrovan.onvifer;

import net.solrovan.android.ONVIF.RtspStreamer;

/**
 * Hands the surface to the streamer the screen has just built, makes it the frame source and runs it
 * on this thread until the screen stops it.
 */
class H264StreamRunnable implements Runnable {
    final PlayVideoActivity activity;

    H264StreamRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Read once, so the null check and the later calls use the same streamer.
        RtspStreamer streamer = activity.mediaStreamer;
        if (streamer == null) {
            return;
        }
        streamer.setSurface(activity.surfaceView.getHolder().getSurface());
        activity.videoSource = streamer;
        streamer.run();
    }
}
