/*
 * Callback of the confirm dialog: No does nothing, and Yes starts a VIEW intent for the page,
 * leaving the system to pick the app.
 */
package net.solrovan.onvifer;

import android.content.Intent;
import android.net.Uri;

import net.solrovan.android.ConfirmCallback;

/**
 * Answer to "open a third-party web page" in the RTSP form: Yes opens the RTSP-URL search page.
 */
class HelpClickListener implements ConfirmCallback {
    final NewRTSPActivity activity;

    HelpClickListener(NewRTSPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute(boolean isConfirmed) {
        if (isConfirmed)
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/rtsp-url-search")));
    }
}
