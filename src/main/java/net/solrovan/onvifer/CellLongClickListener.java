package net.solrovan.onvifer;

import android.view.View;

import net.solrovan.onvifer.demo.R;

/**
 * Holding a cell opens the device bar for that cell.
 */
class CellLongClickListener implements View.OnLongClickListener {
    final MultiViewActivity a;
    final MultiViewCell mvc;

    CellLongClickListener(MultiViewActivity a, MultiViewCell mvc) {
        this.a = a;
        this.mvc = mvc;
    }

    @Override
    public boolean onLongClick(View v) {
        a.cellState = mvc;
        a.findViewById(R.id.linearLayoutDevicesContainer).setVisibility(View.VISIBLE);
        // Consumed, so the same press does not also count as a tap on the cell.
        return true;
    }
}
