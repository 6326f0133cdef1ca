/*
 * Feeds each scale step from Android's ScaleGestureDetector into MultiViewActivity's shared
 * zoomScale. The activity reads that value later; this listener only zooms the layout itself when
 * the camera cannot zoom.
 */
package net.solrovan.onvifer;

import android.view.ScaleGestureDetector;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;

/**
 * Collects the pinch scale of the enlarged cell; dispatchTouchEvent sends it as one camera zoom
 * when a finger lifts. Without camera PTZ the display is zoomed digitally as the fingers move.
 */
class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final MultiViewActivity activity;

    ScaleGestureListener(MultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Multiplying keeps a running product across events, so steps of 1.1 and then 1.2 multiply
        // zoomScale by 1.32 overall.
        activity.zoomScale *= detector.getScaleFactor();
        if (activity.selectedCell != null) {
            DeviceInfo di = DeviceLookup.findDevice(activity.deviceList, activity.selectedCell.streamInfo.sUID);
            // Digital zoom applies when PTZ is off, when the selected device is no longer in the
            // list, or when the device forces digital PTZ. Each call passes only this step's
            // factor.
            if (!activity.ptzEnabled || di == null || di.bForcedDigitalPTZ)
                activity.zoomLayout(detector.getScaleFactor());
        }
        // Returning true tells the detector the event was consumed, so the next factor is measured
        // from this event's span.
        return true;
    }
}
