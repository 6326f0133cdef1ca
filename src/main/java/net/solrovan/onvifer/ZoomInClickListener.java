/*
 * Handles a zoom button on the video screen by the factor scale. It first pushes the overlay's
 * auto-hide time back by overlayDelay. It then sends a PTZ zoom when the device supports PTZ and
 * is not forced to digital zoom, and otherwise calls applyZoom.
 */
package net.solrovan.onvifer;

import android.view.View;

import java.util.Date;

import net.solrovan.android.ONVIF.DeviceLookup;

/**
 * The zoom-in button: an optical zoom by 1.2f on a PTZ device, else a digital zoom (Pro only,
 * checked inside applyZoom).
 */
class ZoomInClickListener implements View.OnClickListener {
    final PlayVideoActivity activity;
    final float scale;

    ZoomInClickListener(PlayVideoActivity activity) {
        this(activity, 1.2f);
    }

    ZoomInClickListener(PlayVideoActivity activity, float scale) {
        this.activity = activity;
        this.scale = scale;
    }

    @Override
    public void onClick(View v) {
        activity.overlayHideTime = System.currentTimeMillis() + activity.overlayDelay;
        if (activity.ptzSupported && !activity.deviceInfo.bForcedDigitalPTZ) {
            // The request is dated with the local clock shifted by the activity's timeOffset.
            DeviceLookup.ptzZoom(activity, activity.onvifDevice, activity.mediaProfile, scale,
                    new Date(new Date().getTime() + activity.timeOffset), activity.ptzOptions);
        } else {
            activity.applyZoom(scale);
        }
    }
}
