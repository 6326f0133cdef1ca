package net.solrovan.onvifer;

import android.view.View;

import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.utility;

/**
 * Runs on the UI thread after a successful H.264 test in the RTSP form: shows the video surface.
 */
class ShowH264VideoRunnable implements Runnable {
    final NewRTSPActivity a;

    ShowH264VideoRunnable(NewRTSPActivity a, RtspStreamer streamer) {
        // The streamer draws on the surface by itself; only the view is shown here.
        this.a = a;
    }

    @Override
    public void run() {
        try {
            if (a.surfaceView == null) {
                utility.showMessage(a, "surfaceView == null");
                return;
            }
            a.surfaceView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            utility.showMessage(a, "Unknown error in starting the streaming: " + ex.getMessage());
        }
    }
}
