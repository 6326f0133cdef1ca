/*
 * Reacts to the audio encoder spinner of the profile editor. Picking the name already stored as
 * audioEncoderConfigurationName does nothing. "None" asks to remove the encoder, and any other
 * name asks to add the matching configuration by its token. getStoredName and applyChange read and
 * write that stored name and the profile's configuration.
 */
package net.solrovan.onvifer.explore;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.media.AddAudioEncoderConfigurationResponse;
import net.solrovan.android.ONVIF.ver10.media.RemoveAudioEncoderConfigurationResponse;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.utility;

/**
 * Puts the picked audio encoder configuration into the profile (AddAudioEncoderConfiguration), or
 * removes it for "None". An audio encoder needs an audio source, so it is refused while the audio
 * source spinner shows "None".
 */
public class AudioEncoderSelectionListener extends ProfileChangeListener {
    /**
     * Read at each selection to check the audio source pick; this listener never changes it.
     */
    Spinner audioSourceSpinner;

    public AudioEncoderSelectionListener(EditProfileActivity activity, ArrayAdapter<String> adapter, ONVIFDevice device, Spinner audioSourceSpinner, Profile profile) {
        super(activity, adapter, device, profile);
        this.audioSourceSpinner = audioSourceSpinner;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String name = adapter.getItem(position);
        // Returns at once when the pick equals the stored state. This also ends the callback that
        // the setSelection reset below triggers, so no request repeats the current state.
        if (name.equals(activity.audioEncoderConfigurationName))
            return;
        if (name.equals("None")) {
            sendChange(parent, name, RemoveAudioEncoderConfigurationResponse.class, "RemoveAudioEncoderConfiguration", null);
        } else if ("None".equals(audioSourceSpinner.getSelectedItem())) {
            utility.showMessage(activity, "Please choose an audio source configuration first.");
            // Puts the spinner back on the stored name, for example "AudioEnc" after another
            // encoder was picked while the audio source is "None". The re-entry that follows
            // returns at the equality check.
            parent.setSelection(adapter.getPosition(activity.audioEncoderConfigurationName));
        } else {
            // Looks the name up in the device's audio encoder list so that its token is sent.
            sendChange(parent, name, AddAudioEncoderConfigurationResponse.class, "AddAudioEncoderConfiguration",
                    DeviceLookup.findAudioEncoderConfiguration(name, device.listAudioEncoderConfigurations).getToken());
        }
    }

    String getStoredName() {
        return activity.audioEncoderConfigurationName;
    }

    void applyChange(String name) {
        activity.audioEncoderConfigurationName = name;
        // Keeps the local profile in step with the stored name.
        profile.setAudioEncoderConfiguration(DeviceLookup.findAudioEncoderConfiguration(name, device.listAudioEncoderConfigurations));
    }
}
