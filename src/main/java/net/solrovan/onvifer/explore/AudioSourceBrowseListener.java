/*
 * All click handling is inherited from VideoSourceBrowseListener; this subclass only supplies
 * AudioSourceConfigurationsActivity as the screen to open.
 */
package net.solrovan.onvifer.explore;

import net.solrovan.android.ONVIF.ONVIFDevice;

/**
 * Opens the list of the device's audio source configurations from the profile editor.
 */
public class AudioSourceBrowseListener extends VideoSourceBrowseListener {
    public AudioSourceBrowseListener(EditProfileActivity activity, ONVIFDevice device) {
        super(activity, device, AudioSourceConfigurationsActivity.class);
    }
}
