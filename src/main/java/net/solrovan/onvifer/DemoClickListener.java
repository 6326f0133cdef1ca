package net.solrovan.onvifer;

import android.content.Intent;
import android.view.View;

/**
 * "Demo" on the add-a-device screen: opens the shared demo list.
 */
class DemoClickListener implements View.OnClickListener {
    final NewHomeActivity a;

    DemoClickListener(NewHomeActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.startActivity(new Intent(a, DemoListActivity.class));
    }
}
