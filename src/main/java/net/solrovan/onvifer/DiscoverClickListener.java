package net.solrovan.onvifer;

import android.content.Intent;
import android.view.View;

/**
 * "Discover" on the add-a-device screen: opens the list of discovered cameras.
 */
class DiscoverClickListener implements View.OnClickListener {
    final NewHomeActivity a;

    DiscoverClickListener(NewHomeActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.startActivity(new Intent(a, DiscoverActivity.class));
    }
}
