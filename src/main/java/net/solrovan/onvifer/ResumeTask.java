package net.solrovan.onvifer;

/**
 * After onResume has rebuilt the grid: no cell is enlarged any more, and the new pictures get
 * the current stretch mode.
 */
class ResumeTask implements Runnable {
    final MultiViewActivity a;

    ResumeTask(MultiViewActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a.selectedCell = null;
                a.selectedDevice = null;
                a.ptzEnabled = false;
            }
        });
        a.refreshView();
    }
}
