/*
 * Stores the chosen configuration's file name under the CurrentMultiView key of the private
 * "preferences" file, then closes the manager screen.
 */
package net.solrovan.onvifer;

import android.content.Context;
import android.view.View;

/**
 * A configuration's button in the manager: makes it the current one and returns to multi-view.
 */
class SelectMultiViewListener implements View.OnClickListener {
    final MultiViewManagetActivity activity;
    final String fileName;

    SelectMultiViewListener(MultiViewManagetActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void onClick(View v) {
        // commit writes synchronously, so the new value is on disk before finish hands control
        // back to the previous screen.
        activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("CurrentMultiView", fileName).commit();
        activity.finish();
    }
}
