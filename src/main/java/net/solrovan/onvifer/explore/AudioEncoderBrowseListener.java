/*
 * All click handling is inherited from VideoSourceBrowseListener; this subclass only supplies
 * AudioEncoderConfigurationsActivity as the screen to open.
 */
package net.solrovan.onvifer.explore;

import net.solrovan.android.ONVIF.ONVIFDevice;

/**
 * Opens the list of the device's audio encoder configurations from the profile editor.
 */
public class AudioEncoderBrowseListener extends VideoSourceBrowseListener {
    public AudioEncoderBrowseListener(EditProfileActivity activity, ONVIFDevice device) {
        super(activity, device, AudioEncoderConfigurationsActivity.class);
    }
}
