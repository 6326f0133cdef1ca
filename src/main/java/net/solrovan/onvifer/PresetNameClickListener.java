/*
 * Forwards a click on the new-preset name field to
 * PlayVideoActivity.onClick_editTextNewPresetName, passing the clicked view along unchanged.
 */
package net.solrovan.onvifer;

import android.view.View;

class PresetNameClickListener implements View.OnClickListener {
    final PlayVideoActivity activity;

    PresetNameClickListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onClick_editTextNewPresetName(v);
    }
}
