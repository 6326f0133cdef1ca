/*
 * Turns a pick in the editor's video encoder spinner into an AddVideoEncoderConfiguration request
 * through sendChange. On success, applyChange records the name in the editor and puts the matching
 * configuration into the profile. Lookups by name go through DeviceLookup and the device's stored
 * encoder list.
 */
package net.solrovan.onvifer.explore;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.media.AddVideoEncoderConfigurationResponse;
import net.solrovan.android.ONVIF.ver10.schema.Profile;

/**
 * Puts the picked video encoder configuration into the profile (AddVideoEncoderConfiguration).
 */
public class VideoEncoderSelectionListener extends ProfileChangeListener {
    public VideoEncoderSelectionListener(EditProfileActivity activity, ArrayAdapter<String> adapter, ONVIFDevice device, Profile profile) {
        super(activity, adapter, device, profile);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String name = adapter.getItem(position);
        // The spinner also reports its initial selection and the echo of a rollback; both equal
        // the stored name, so no request is sent.
        if (name.equals(activity.videoEncoderConfigurationName))
            return;
        // The token is found by name in the device's encoder list, so the picked name must be
        // present there.
        sendChange(parent, name, AddVideoEncoderConfigurationResponse.class, "AddVideoEncoderConfiguration",
                DeviceLookup.findVideoEncoderConfiguration(name, device.listVideoEncoderConfigurations).getToken());
    }

    String getStoredName() {
        return activity.videoEncoderConfigurationName;
    }

    void applyChange(String name) {
        // Updated first, so later echoes of this selection compare equal and are ignored.
        activity.videoEncoderConfigurationName = name;
        profile.setVideoEncoderConfiguration(DeviceLookup.findVideoEncoderConfiguration(name, device.listVideoEncoderConfigurations));
    }
}
