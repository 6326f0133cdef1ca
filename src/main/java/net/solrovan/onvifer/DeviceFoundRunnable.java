package net.solrovan.onvifer;

import android.view.View;
import android.widget.Button;

import net.solrovan.onvifer.demo.R;

/**
 * Runs on the UI thread after each discovered camera: shows the "Discover" button with the count
 * found so far.
 */
class DeviceFoundRunnable implements Runnable {
    final NewHomeActivity a;

    DeviceFoundRunnable(NewHomeActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        Button button = (Button) a.findViewById(R.id.btDiscover);
        button.setText("Discovered devices: " + a.discoveredCount);
        button.setVisibility(View.VISIBLE);
    }
}
