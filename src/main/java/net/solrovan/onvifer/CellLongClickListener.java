/*
 * Is registered for one cell and remembers that cell, so the device bar knows which cell to act
 * on.
 */
package net.solrovan.onvifer;

import android.view.View;

import net.solrovan.onvifer.demo.R;

/**
 * Holding a cell opens the device bar for that cell.
 */
class CellLongClickListener implements View.OnLongClickListener {
    final MultiViewActivity activity;
    final MultiViewCell mvc;

    CellLongClickListener(MultiViewActivity activity, MultiViewCell mvc) {
        this.activity = activity;
        this.mvc = mvc;
    }

    @Override
    public boolean onLongClick(View v) {
        // cellState names the cell that the bar is for; CancelClickListener sets it back to null.
        activity.cellState = mvc;
        activity.findViewById(R.id.linearLayoutDevicesContainer).setVisibility(View.VISIBLE);
        // Consumed, so the same press does not also count as a tap on the cell.
        return true;
    }
}
