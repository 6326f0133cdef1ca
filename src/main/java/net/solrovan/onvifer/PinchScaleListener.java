package net.solrovan.onvifer;

import android.view.ScaleGestureDetector;

/**
 * Collects the pinch scale; onTouchEvent sends it as one optical zoom when a finger lifts. Without
 * optical PTZ the picture is zoomed digitally as the fingers move.
 */
class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final PlayVideoActivity a;

    PinchScaleListener(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        a.pinchScale *= detector.getScaleFactor();
        if (!a.ptzSupported || a.deviceInfo.bForcedDigitalPTZ) {
            a.applyZoom(detector.getScaleFactor());
        }
        return true;
    }
}
