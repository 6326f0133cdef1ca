package net.solrovan.onvifer;

/**
 * Back on the grid: forgets the camera of the cell that was enlarged, so touches move nothing.
 */
class GridViewTask extends Thread {
    final MultiViewActivity a;

    GridViewTask(MultiViewActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a.selectedDevice = null;
                a.ptzEnabled = false;
            }
        });
    }
}
