/*
 * Starts DiscoverActivity with a plain intent and no extras; the search itself begins in that
 * activity's onCreate.
 */
package net.solrovan.onvifer;

import android.content.Intent;
import android.view.View;

/**
 * "Discover" on the add-a-device screen: opens the list of discovered cameras.
 */
class DiscoverClickListener implements View.OnClickListener {
    final NewHomeActivity activity;

    DiscoverClickListener(NewHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, DiscoverActivity.class));
    }
}
