/*
 * Only sets progressStatusLayout visible; view changes must happen on the UI thread, which is why
 * this is a Runnable.
 */
package net.solrovan.onvifer;

import android.view.View;

/**
 * Runs on the UI thread at the start of every test attempt in the RTSP form: shows the status
 * panel (the caller sets its text).
 */
class ShowTestingStatusRunnable implements Runnable {
    final NewRTSPActivity activity;

    ShowTestingStatusRunnable(NewRTSPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressStatusLayout.setVisibility(View.VISIBLE);
    }
}
