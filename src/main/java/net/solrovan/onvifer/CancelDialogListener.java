/*
 * Sets a flag rather than stopping the load; the flag only takes effect where the loading code
 * reads bisCancelled.
 */
package net.solrovan.onvifer;

import android.content.DialogInterface;

/**
 * "Cancel" on the demo list's wait dialog: the list that is still loading will not be shown.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final DemoListActivity activity;

    CancelDialogListener(DemoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is only set here, never cleared.
        activity.bisCancelled = true;
    }
}
