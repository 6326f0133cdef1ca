package net.solrovan.onvifer;

import android.content.Intent;
import android.view.View;

import net.solrovan.android.utility;

/**
 * "ONVIF" on the add-a-device screen: opens the ONVIF form in "new" mode.
 */
class OnvifClickListener implements View.OnClickListener {
    final NewHomeActivity a;

    OnvifClickListener(NewHomeActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(a, NewActivity.class);
            intent.putExtra("mode", "new");
            a.startActivity(intent);
        } catch (Exception ex) {
            utility.logException(a, "Exception in starting NewActivity:", ex);
        }
    }
}
