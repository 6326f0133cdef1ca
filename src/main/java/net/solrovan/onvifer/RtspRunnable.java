package net.solrovan.onvifer;

import net.solrovan.android.ONVIF.RtspStreamer;

/**
 * Hands the surface to the streamer the screen has just built, makes it the frame source and runs it
 * on this thread until the screen stops it.
 */
class RtspRunnable implements Runnable {
    final PlayVideoActivity a;

    RtspRunnable(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        RtspStreamer streamer = a.mediaStreamer;
        if (streamer == null) {
            return;
        }
        streamer.setSurface(a.surfaceView.getHolder().getSurface());
        a.videoSource = streamer;
        streamer.run();
    }
}
