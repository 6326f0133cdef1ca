package net.solrovan.onvifer;

import android.view.View;

/**
 * Runs on the UI thread at the start of every test attempt in the RTSP form: shows the status
 * panel (the caller sets its text).
 */
class ShowTestingStatusRunnable implements Runnable {
    final NewRTSPActivity a;

    ShowTestingStatusRunnable(NewRTSPActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        a.progressStatusLayout.setVisibility(View.VISIBLE);
    }
}
