package net.solrovan.onvifer;

import net.solrovan.android.utility;

/**
 * Runs on the UI thread: shows a discovery status message unless the screen is closing.
 */
class StatusMessageRunnable implements Runnable {
    final NewHomeActivity a;
    final String message;

    StatusMessageRunnable(NewHomeActivity a, String message) {
        this.a = a;
        this.message = message;
    }

    @Override
    public void run() {
        if (!a.isFinishing())
            utility.showMessage(a, message);
    }
}
