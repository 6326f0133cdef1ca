/*
 * Clears the enlarged-cell and PTZ selection through the UI thread, then calls refreshView from
 * the calling thread.
 */
package net.solrovan.onvifer;

/**
 * After onResume has rebuilt the grid: no cell is enlarged any more, and the new pictures get
 * the current stretch mode.
 */
class ResumeTask implements Runnable {
    final MultiViewActivity activity;

    ResumeTask(MultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.selectedCell = null;
                activity.selectedDevice = null;
                activity.ptzEnabled = false;
            }
        });
        // Called directly, not posted: on the UI thread runOnUiThread acts at once, so the reset
        // comes first; from another thread the reset is only queued.
        activity.refreshView();
    }
}
