/*
 * Opens one of the device's configuration list screens from the profile editor. The public
 * constructor picks the video source list, and the package-private one lets subclasses name
 * another list screen. Every click passes the device uid alone as "param".
 */
package net.solrovan.onvifer.explore;

import android.content.Intent;
import android.view.View;

import net.solrovan.android.ONVIF.ONVIFDevice;

/**
 * Opens the list of the device's video source configurations from the profile editor; the other
 * three browse buttons open their lists the same way.
 */
public class VideoSourceBrowseListener implements View.OnClickListener {
    EditProfileActivity activity;
    ONVIFDevice device;
    Class<?> listActivity;

    /**
     * Default target used when no other list screen is given.
     */
    public VideoSourceBrowseListener(EditProfileActivity activity, ONVIFDevice device) {
        this(activity, device, VideoSourceConfigurationsActivity.class);
    }

    /**
     * Used by subclasses such as VideoEncoderBrowseListener to open a different list with the same
     * click handling.
     */
    VideoSourceBrowseListener(EditProfileActivity activity, ONVIFDevice device, Class<?> listActivity) {
        this.activity = activity;
        this.device = device;
        this.listActivity = listActivity;
    }

    public void onClick(View v) {
        // Only the uid is sent; the list screen finds the device itself and reads its data from
        // ExploreActivity.
        activity.startActivity(new Intent(activity, listActivity).putExtra("param", device.uid));
    }
}
