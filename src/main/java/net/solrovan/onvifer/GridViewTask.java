/*
 * The thread's only work is one post to the UI thread, so selectedDevice and ptzEnabled are
 * changed only on that thread.
 */
package net.solrovan.onvifer;

/**
 * Back on the grid: forgets the camera of the cell that was enlarged, so touches move nothing.
 */
class GridViewTask extends Thread {
    final MultiViewActivity activity;

    GridViewTask(MultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.selectedDevice = null;
                activity.ptzEnabled = false;
            }
        });
    }
}
