/*
 * Handles the device bar's cancel button for one MultiViewActivity.
 */
package net.solrovan.onvifer;

import android.view.View;

import net.solrovan.onvifer.demo.R;

/**
 * The cancel button of the device bar: hides the bar and forgets the cell it was opened for.
 */
class CancelClickListener implements View.OnClickListener {
    final MultiViewActivity activity;

    CancelClickListener(MultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // INVISIBLE hides the bar but keeps its space in the layout.
        activity.findViewById(R.id.linearLayoutDevicesContainer).setVisibility(View.INVISIBLE);
        // A null cellState means no cell is waiting for a device.
        activity.cellState = null;
    }
}
