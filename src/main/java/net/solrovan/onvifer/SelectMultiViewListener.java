package net.solrovan.onvifer;

import android.view.View;

/**
 * A configuration's button in the manager: makes it the current one and returns to multi-view.
 */
class SelectMultiViewListener implements View.OnClickListener {
    final MultiViewManagetActivity a;
    final String fileName;

    SelectMultiViewListener(MultiViewManagetActivity a, String fileName) {
        this.a = a;
        this.fileName = fileName;
    }

    @Override
    public void onClick(View v) {
        a.getSharedPreferences("preferences", 0).edit().putString("CurrentMultiView", fileName).commit();
        a.finish();
    }
}
