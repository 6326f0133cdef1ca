/*
 * Each run sets the text from discoveredCount as it is at that moment and makes the button
 * visible, so later posts overwrite earlier text with the latest count.
 */
package net.solrovan.onvifer;

import android.view.View;
import android.widget.Button;

import net.solrovan.onvifer.demo.R;

/**
 * Runs on the UI thread after each discovered camera: shows the "Discover" button with the count
 * found so far.
 */
class DeviceFoundRunnable implements Runnable {
    final NewHomeActivity activity;

    DeviceFoundRunnable(NewHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Button button = (Button) activity.findViewById(R.id.btDiscover);
        button.setText("Discovered devices: " + activity.discoveredCount);
        button.setVisibility(View.VISIBLE);
    }
}
