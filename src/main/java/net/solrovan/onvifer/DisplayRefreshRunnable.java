package net.solrovan.onvifer;

import android.widget.ImageView;

import net.solrovan.onvifer.demo.R;

class DisplayRefreshRunnable implements Runnable {
    final PlayVideoActivity a;

    DisplayRefreshRunnable(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        a.applyScalingMode();
        ((ImageView) a.findViewById(R.id.imageView)).setScaleType(a.scaleType);
    }
}
