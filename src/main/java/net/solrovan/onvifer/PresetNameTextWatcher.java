/*
 * Only afterTextChanged acts; the other two TextWatcher callbacks are left empty.
 */
package net.solrovan.onvifer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the control overlay up while a preset name is typed.
 */
class PresetNameTextWatcher implements TextWatcher {
    final PlayVideoActivity activity;

    PresetNameTextWatcher(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit pushes the hide time to now plus twice overlayDelay: with a delay of 3000 ms,
        // a key typed at time t keeps the overlay up until t + 6000.
        activity.overlayHideTime = System.currentTimeMillis() + activity.overlayDelay * 2;
    }
}
