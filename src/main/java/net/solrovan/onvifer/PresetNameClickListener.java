package net.solrovan.onvifer;

import android.view.View;

class PresetNameClickListener implements View.OnClickListener {
    final PlayVideoActivity a;

    PresetNameClickListener(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.onClick_editTextNewPresetName(v);
    }
}
