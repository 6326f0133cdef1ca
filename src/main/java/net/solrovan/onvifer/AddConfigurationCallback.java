/*
 * Answers the confirm dialog through ConfirmCallback, holding the manager activity so it can start
 * the next screen or end itself.
 */
package net.solrovan.onvifer;

import android.content.Intent;

import net.solrovan.android.ConfirmCallback;

/**
 * The answer to "add a configuration?" when there is none: yes opens the new-configuration
 * screen, no closes the manager.
 */
class AddConfigurationCallback implements ConfirmCallback {
    final MultiViewManagetActivity activity;

    AddConfigurationCallback(MultiViewManagetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute(boolean isConfirmed) {
        // Accepting leaves the manager open beneath the new screen, while declining finishes the
        // manager.
        if (isConfirmed)
            activity.startActivity(new Intent(activity, NewMultiViewConfigurationActivity.class));
        else
            activity.finish();
    }
}
