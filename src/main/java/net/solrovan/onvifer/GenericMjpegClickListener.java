/*
 * Starts NewMJPEGActivity with mode "new" only, so MjpegSettingsFragment, which fills the fields
 * only in "edit" mode, leaves them as the layout has them.
 */
package net.solrovan.onvifer;

import android.content.Intent;
import android.view.View;

/**
 * "M" on the add-a-device screen: opens the generic MJPEG form in "new" mode.
 */
class GenericMjpegClickListener implements View.OnClickListener {
    final NewHomeActivity activity;

    GenericMjpegClickListener(NewHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, NewMJPEGActivity.class).putExtra("mode", "new"));
    }
}
