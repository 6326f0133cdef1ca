/*
 * Handles the profile editor's audio encoder edit button. When the profile has no audio encoder
 * configuration, it only shows a message. Otherwise it starts EditAudioEncoderActivity with the
 * uid and the configuration name joined by a comma.
 */
package net.solrovan.onvifer.explore;

import android.content.Intent;
import android.view.View;

import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.utility;

/**
 * Opens the profile's audio encoder configuration for editing; the screen finds it by name.
 */
public class AudioEncoderEditListener implements View.OnClickListener {
    EditProfileActivity activity;
    ONVIFDevice device;
    Profile profile;

    public AudioEncoderEditListener(EditProfileActivity activity, ONVIFDevice device, Profile profile) {
        this.activity = activity;
        this.device = device;
        this.profile = profile;
    }

    public void onClick(View v) {
        if (profile.getAudioEncoderConfiguration() == null) {
            utility.showMessage(activity, "This profile has no audio encoder configuration.");
            return;
        }
        // For example, uid "cam1" and name "AudioEnc" give "cam1,AudioEnc".
        activity.startActivity(new Intent(activity, EditAudioEncoderActivity.class)
                .putExtra("param", device.uid + "," + profile.getAudioEncoderConfiguration().getName()));
    }
}
