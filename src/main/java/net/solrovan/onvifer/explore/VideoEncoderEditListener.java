/*
 * Opens EditVideoEncoderActivity for the profile's current video encoder configuration, identified
 * by device uid and configuration name.
 */
package net.solrovan.onvifer.explore;

import android.content.Intent;
import android.view.View;

import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.schema.Profile;

/**
 * Opens the profile's video encoder configuration for editing; the screen finds it by name.
 */
public class VideoEncoderEditListener implements View.OnClickListener {
    EditProfileActivity activity;
    ONVIFDevice device;
    Profile profile;

    public VideoEncoderEditListener(EditProfileActivity activity, ONVIFDevice device, Profile profile) {
        this.activity = activity;
        this.device = device;
        this.profile = profile;
    }

    public void onClick(View v) {
        // Precondition: the profile must hold a video encoder configuration when clicked, because
        // its name is read without a null check. The result looks like "cam1,Encoder1".
        activity.startActivity(new Intent(activity, EditVideoEncoderActivity.class)
                .putExtra("param", device.uid + "," + profile.getVideoEncoderConfiguration().getName()));
    }
}
