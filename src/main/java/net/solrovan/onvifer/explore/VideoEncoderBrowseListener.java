/*
 * Reuses the video source browse click handling and changes only the list screen it opens; the
 * device uid is still passed as "param".
 */
package net.solrovan.onvifer.explore;

import net.solrovan.android.ONVIF.ONVIFDevice;

/**
 * Opens the list of the device's video encoder configurations from the profile editor.
 */
public class VideoEncoderBrowseListener extends VideoSourceBrowseListener {
    public VideoEncoderBrowseListener(EditProfileActivity activity, ONVIFDevice device) {
        super(activity, device, VideoEncoderConfigurationsActivity.class);
    }
}
