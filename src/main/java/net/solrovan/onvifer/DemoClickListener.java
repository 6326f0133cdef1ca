/*
 * Starts DemoListActivity with a plain intent and no extras; the view passed to onClick is not
 * used.
 */
package net.solrovan.onvifer;

import android.content.Intent;
import android.view.View;

/**
 * "Demo" on the add-a-device screen: opens the shared demo list.
 */
class DemoClickListener implements View.OnClickListener {
    final NewHomeActivity activity;

    DemoClickListener(NewHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, DemoListActivity.class));
    }
}
