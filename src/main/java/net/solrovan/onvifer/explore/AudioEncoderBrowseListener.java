package net.solrovan.onvifer.explore;

import android.content.Intent;
import android.view.View;

import net.solrovan.android.ONVIF.ONVIFDevice;

/**
 * Opens the list of the device's audio encoder configurations from the profile editor.
 */
public class AudioEncoderBrowseListener implements View.OnClickListener {
    EditProfileActivity activity;
    ONVIFDevice device;

    public AudioEncoderBrowseListener(EditProfileActivity activity, ONVIFDevice device) {
        this.activity = activity;
        this.device = device;
    }

    public void onClick(View v) {
        activity.startActivity(new Intent(activity, AudioEncoderConfigurationsActivity.class).putExtra("param", device.uid));
    }
}
