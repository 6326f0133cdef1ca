/*
 * Walks every child of the multi-view GridLayout, sets activity.scaleType on its picture and asks
 * for a new layout pass; it touches views, so it must run on the UI thread.
 */
package net.solrovan.onvifer;

import android.support.v7.widget.GridLayout;
import android.widget.ImageView;

import net.solrovan.onvifer.demo.R;

/**
 * Applies the activity's stretch mode to the picture of every cell.
 */
class RefreshRunnable implements Runnable {
    final MultiViewActivity activity;

    RefreshRunnable(MultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GridLayout gl = (GridLayout) activity.findViewById(R.id.gridLayout);
        for (int i = 0; i < gl.getChildCount(); i++) {
            // Every grid child must contain an R.id.imageView, or iv is null and the next line
            // throws.
            ImageView iv = (ImageView) gl.getChildAt(i).findViewById(R.id.imageView);
            iv.setScaleType(activity.scaleType);
            iv.requestLayout();
        }
    }
}
