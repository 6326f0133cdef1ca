/*
 * Turns a pick in the editor's video source spinner into an AddVideoSourceConfiguration request
 * through sendChange. Configurations are matched by name with its own find over the device's
 * source list. On success, applyChange stores the new name in the editor and sets the found
 * configuration on the profile.
 */
package net.solrovan.onvifer.explore;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.media.AddVideoSourceConfigurationResponse;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.ONVIF.ver10.schema.VideoSourceConfiguration;

/**
 * Puts the picked video source configuration into the profile (AddVideoSourceConfiguration).
 */
public class VideoSourceSelectionListener extends ProfileChangeListener {
    public VideoSourceSelectionListener(EditProfileActivity activity, ArrayAdapter<String> adapter, ONVIFDevice device, Profile profile) {
        super(activity, adapter, device, profile);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String name = adapter.getItem(position);
        // The spinner also reports its initial selection, and the echo of a reset.
        if (name.equals(activity.videoSourceConfigurationName))
            return;
        // The picked name must match a configuration in the device's list, because its token is
        // read from find's result.
        sendChange(parent, name, AddVideoSourceConfigurationResponse.class, "AddVideoSourceConfiguration", find(name).getToken());
    }

    /**
     * Linear search that returns the first configuration whose name matches, so with duplicate
     * names the first one wins; returns null when none matches.
     */
    VideoSourceConfiguration find(String name) {
        for (VideoSourceConfiguration c : device.listVideoSourceConfigurations)
            if (name.equals(c.getName()))
                return c;
        return null;
    }

    String getStoredName() {
        return activity.videoSourceConfigurationName;
    }

    void applyChange(String name) {
        // Stored first, so the spinner's echo of this pick matches and sends nothing.
        activity.videoSourceConfigurationName = name;
        // A name with no match, such as "None", sets a null configuration on the profile.
        profile.setVideoSourceConfiguration(find(name));
    }
}
