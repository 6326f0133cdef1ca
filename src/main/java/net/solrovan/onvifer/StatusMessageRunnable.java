/*
 * Carries one message to the UI thread and drops it if NewHomeActivity is finishing, so nothing is
 * shown over a screen that is closing.
 */
package net.solrovan.onvifer;

import net.solrovan.android.utility;

/**
 * Runs on the UI thread: shows a discovery status message unless the screen is closing.
 */
class StatusMessageRunnable implements Runnable {
    final NewHomeActivity activity;
    final String message;

    StatusMessageRunnable(NewHomeActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (!activity.isFinishing())
            utility.showMessage(activity, message);
    }
}
