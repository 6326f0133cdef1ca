/*
 * Makes NewRTSPActivity's surfaceView visible. When the view is null or setting it fails, a
 * message is shown instead.
 */
package net.solrovan.onvifer;

import android.view.View;

import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.utility;

/**
 * Runs on the UI thread after a successful H.264 test in the RTSP form: shows the video surface.
 */
class ShowH264VideoRunnable implements Runnable {
    final NewRTSPActivity activity;

    ShowH264VideoRunnable(NewRTSPActivity activity, RtspStreamer streamer) {
        // The streamer draws on the surface by itself; only the view is shown here.
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // A null surface ends the run with a diagnostic message rather than a
            // NullPointerException, and the catch below covers any other failure the same way.
            if (activity.surfaceView == null) {
                utility.showMessage(activity, "surfaceView == null");
                return;
            }
            activity.surfaceView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            utility.showMessage(activity, "Unknown error in starting the streaming: " + ex.getMessage());
        }
    }
}
