/*
 * Carries one message string to ExploreActivity's progress dialog, built by worker code and run on
 * the UI thread.
 */
package net.solrovan.onvifer.explore;

/**
 * Sets the text of ExploreActivity's progress dialog on the UI thread.
 */
public class ProgressMessageRunnable implements Runnable {
    /**
     * Read when run executes, so progressDialog must already exist by then.
     */
    ExploreActivity activity;
    String message;

    public ProgressMessageRunnable(ExploreActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void run() {
        activity.progressDialog.setMessage(message);
    }
}
