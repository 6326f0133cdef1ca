package net.solrovan.onvifer.explore;

import android.content.Intent;
import android.view.View;

import net.solrovan.android.ONVIF.ONVIFDevice;

/**
 * Opens the list of the device's video source configurations from the profile editor.
 */
public class VideoSourceBrowseListener implements View.OnClickListener {
    EditProfileActivity activity;
    ONVIFDevice device;

    public VideoSourceBrowseListener(EditProfileActivity activity, ONVIFDevice device) {
        this.activity = activity;
        this.device = device;
    }

    public void onClick(View v) {
        activity.startActivity(new Intent(activity, VideoSourceConfigurationsActivity.class).putExtra("param", device.uid));
    }
}
