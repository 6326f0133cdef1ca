/*
 * Checks isShowing first, so a second run does nothing. An IllegalArgumentException from dismiss
 * is swallowed instead of crashing the UI thread.
 */
package net.solrovan.onvifer.explore;

/**
 * Closes ExploreActivity's progress dialog on the UI thread.
 */
public class DismissProgressRunnable implements Runnable {
    ExploreActivity activity;

    public DismissProgressRunnable(ExploreActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.progressDialog.isShowing()) {
            try {
                activity.progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                // The activity is already gone.
            }
        }
    }
}
