/*
 * Reads the root's size when the task is built, before the layout reflects the rotation, then
 * polls it every 50 ms on the running thread until either dimension differs or 1 s passes. Control
 * then moves to the UI thread, which re-adds the saved cell views and divides the grid's current
 * size by the configuration's column and row counts. Each cell gets the resulting size in grid
 * mode; otherwise only the stored params in savedLayoutParams get it. The task must be built
 * before the new layout pass and run off the UI thread, since it sleeps.
 */
package net.solrovan.onvifer;

import android.content.res.Configuration;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * After a rotation: waits (at most 1 s) until the root has its new size, then puts the cells back
 * into the grid in their old order and sizes them for the new grid. In fullscreen the cells keep
 * their params and the saved grid params get the new size instead.
 */
class ConfigurationChangeTask implements Runnable {
    final MultiViewActivity activity;
    final GridLayout gl;
    final List<View> cellViews;
    final RelativeLayout root;
    final int oldWidth, oldHeight;

    ConfigurationChangeTask(MultiViewActivity activity, Configuration newConfig, GridLayout gl, List<View> cellViews, RelativeLayout root) {
        this.activity = activity;
        this.gl = gl;
        this.cellViews = cellViews;
        this.root = root;
        // Read here rather than in run, so the loop can tell when the layout pass has changed the
        // size.
        oldWidth = root.getWidth();
        oldHeight = root.getHeight();
    }

    @Override
    public void run() {
        try {
            long start = System.currentTimeMillis();
            // Stops early once either dimension changes; if the size never changes, the loop gives
            // up after about 1 s and the grid uses whatever size is current.
            while (System.currentTimeMillis() - start < 1000 && root.getWidth() == oldWidth && root.getHeight() == oldHeight)
                Thread.sleep(50);
        } catch (InterruptedException e) {
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Added in list order, so the cells come back in the order they had before.
                    for (View v : cellViews)
                        gl.addView(v);
                    // Without a configuration there are no column or row counts, so the cells keep
                    // the params they carry.
                    if (activity.configuration == null)
                        return;
                    // Integer division, e.g. a 1080 px grid with 3 columns gives 360 px per cell;
                    // any remainder is left unused.
                    int w = gl.getWidth() / activity.configuration.iColumnCount;
                    int h = gl.getHeight() / activity.configuration.iRowCount;
                    // A null menu counts as grid mode; otherwise grid mode means the grid-view
                    // item is disabled.
                    boolean gridMode = activity.optionsMenu == null || !activity.optionsMenu.findItem(R.id.itemGridView).isEnabled();
                    if (gridMode) {
                        for (View v : cellViews) {
                            GridLayout.LayoutParams lp = (GridLayout.LayoutParams) v.getLayoutParams();
                            lp.width = w;
                            lp.height = h;
                            v.setLayoutParams(lp);
                        }
                    } else {
                        // Only the stored params change here; the views keep the params they have
                        // now.
                        for (GridLayout.LayoutParams lp : activity.savedLayoutParams) {
                            lp.width = w;
                            lp.height = h;
                        }
                    }
                } catch (Exception e) {
                    utility.logException(activity, "Exception in restoring the multi-view grid:", e);
                }
            }
        });
    }
}
