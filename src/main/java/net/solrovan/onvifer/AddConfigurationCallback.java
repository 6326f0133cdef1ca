package net.solrovan.onvifer;

import android.content.Intent;

import net.solrovan.android.ConfirmCallback;

/**
 * The answer to "add a configuration?" when there is none: yes opens the new-configuration
 * screen, no closes the manager.
 */
class AddConfigurationCallback implements ConfirmCallback {
    final MultiViewManagetActivity a;

    AddConfigurationCallback(MultiViewManagetActivity a) {
        this.a = a;
    }

    @Override
    public void execute(boolean isConfirmed) {
        if (isConfirmed)
            a.startActivity(new Intent(a, NewMultiViewConfigurationActivity.class));
        else
            a.finish();
    }
}
