/*
 * Calls applyScalingMode, then sets the image view's scale type from scaleType as it is after that
 * call; since it touches a view, it runs on the UI thread.
 */
package net.solrovan.onvifer;

import android.widget.ImageView;

import net.solrovan.onvifer.demo.R;

class DisplayRefreshRunnable implements Runnable {
    final PlayVideoActivity activity;

    DisplayRefreshRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.applyScalingMode();
        ((ImageView) activity.findViewById(R.id.imageView)).setScaleType(activity.scaleType);
    }
}
