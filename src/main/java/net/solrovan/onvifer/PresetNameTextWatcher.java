package net.solrovan.onvifer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the control overlay up while a preset name is typed.
 */
class PresetNameTextWatcher implements TextWatcher {
    final PlayVideoActivity a;

    PresetNameTextWatcher(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        a.overlayHideTime = System.currentTimeMillis() + a.overlayDelay * 2;
    }
}
