/*
 * Reacts to the audio source spinner of the profile editor. Picking the name already stored as
 * audioSourceConfigurationName is ignored. "None" asks to remove the source, and any other name
 * asks to add the configuration found by that name. Unlike the encoder listener, it checks no
 * other spinner first.
 */
package net.solrovan.onvifer.explore;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.media.AddAudioSourceConfigurationResponse;
import net.solrovan.android.ONVIF.ver10.media.RemoveAudioSourceConfigurationResponse;
import net.solrovan.android.ONVIF.ver10.schema.AudioSourceConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.Profile;

/**
 * Puts the picked audio source configuration into the profile (AddAudioSourceConfiguration), or
 * removes it for "None" (RemoveAudioSourceConfiguration).
 */
public class AudioSourceSelectionListener extends ProfileChangeListener {
    public AudioSourceSelectionListener(EditProfileActivity activity, ArrayAdapter<String> adapter, ONVIFDevice device, Spinner audioSourceSpinner, Profile profile) {
        super(activity, adapter, device, profile);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String name = adapter.getItem(position);
        // Skips re-picks of the current entry, so no request repeats the profile's state.
        if (name.equals(activity.audioSourceConfigurationName))
            return;
        if (name.equals("None"))
            sendChange(parent, name, RemoveAudioSourceConfigurationResponse.class, "RemoveAudioSourceConfiguration", null);
        else
            sendChange(parent, name, AddAudioSourceConfigurationResponse.class, "AddAudioSourceConfiguration", find(name).getToken());
    }

    /**
     * Linear search of the device's audio source configurations by name. The first match wins, and
     * a name not in the list gives null.
     */
    AudioSourceConfiguration find(String name) {
        for (AudioSourceConfiguration c : device.listAudioSourceConfigurations)
            if (name.equals(c.getName()))
                return c;
        return null;
    }

    String getStoredName() {
        return activity.audioSourceConfigurationName;
    }

    void applyChange(String name) {
        activity.audioSourceConfigurationName = name;
        // Keeps the local profile in step with the stored name, using the same lookup by name.
        profile.setAudioSourceConfiguration(find(name));
    }
}
