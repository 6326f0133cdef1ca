package net.solrovan.onvifer;

import android.content.Intent;
import android.view.View;

/**
 * "M" on the add-a-device screen: opens the generic MJPEG form in "new" mode.
 */
class GenericMjpegClickListener implements View.OnClickListener {
    final NewHomeActivity a;

    GenericMjpegClickListener(NewHomeActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.startActivity(new Intent(a, NewMJPEGActivity.class).putExtra("mode", "new"));
    }
}
