package net.solrovan.onvifer;

import android.view.View;

import net.solrovan.onvifer.demo.R;

/**
 * The cancel button of the device bar: hides the bar and forgets the cell it was opened for.
 */
class CancelClickListener implements View.OnClickListener {
    final MultiViewActivity a;

    CancelClickListener(MultiViewActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.findViewById(R.id.linearLayoutDevicesContainer).setVisibility(View.INVISIBLE);
        a.cellState = null;
    }
}
