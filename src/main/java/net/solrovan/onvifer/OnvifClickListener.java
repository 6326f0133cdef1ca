/*
 * Opens NewActivity in "new" mode when tapped; a failure to start it is logged, not thrown.
 */
package net.solrovan.onvifer;

import android.content.Intent;
import android.view.View;

import net.solrovan.android.utility;

/**
 * "ONVIF" on the add-a-device screen: opens the ONVIF form in "new" mode.
 */
class OnvifClickListener implements View.OnClickListener {
    final NewHomeActivity activity;

    OnvifClickListener(NewHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(activity, NewActivity.class);
            // The "mode" extra tells NewActivity what to do; OnviferActivity opens the same screen
            // with "edit" and a "uid" to change a stored device.
            intent.putExtra("mode", "new");
            activity.startActivity(intent);
        } catch (Exception ex) {
            utility.logException(activity, "Exception in starting NewActivity:", ex);
        }
    }
}
