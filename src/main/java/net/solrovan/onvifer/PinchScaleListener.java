/*
 * Handles pinch gestures for PlayVideoActivity: each step's factor is multiplied into
 * activity.pinchScale, and when optical PTZ is unavailable or digital PTZ is forced, the step is
 * applied at once as a digital zoom.
 */
package net.solrovan.onvifer;

import android.view.ScaleGestureDetector;

/**
 * Collects the pinch scale; onTouchEvent sends it as one optical zoom when a finger lifts. Without
 * optical PTZ the picture is zoomed digitally as the fingers move.
 */
class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final PlayVideoActivity activity;

    PinchScaleListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the gesture, so onScale calls follow.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Factors multiply: two steps of 1.1 and 1.2 leave pinchScale at 1.32 times its value
        // before them.
        activity.pinchScale *= detector.getScaleFactor();
        if (!activity.ptzSupported || activity.deviceInfo.bForcedDigitalPTZ) {
            activity.applyZoom(detector.getScaleFactor());
        }
        return true;
    }
}
