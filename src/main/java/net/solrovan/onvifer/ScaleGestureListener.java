package net.solrovan.onvifer;

import android.view.ScaleGestureDetector;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;

/**
 * Collects the pinch scale of the enlarged cell; dispatchTouchEvent sends it as one camera zoom
 * when a finger lifts. Without camera PTZ the display is zoomed digitally as the fingers move.
 */
class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final MultiViewActivity a;

    ScaleGestureListener(MultiViewActivity a) {
        this.a = a;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        a.zoomScale *= detector.getScaleFactor();
        if (a.selectedCell != null) {
            DeviceInfo di = DeviceLookup.findDevice(a.deviceList, a.selectedCell.streamInfo.sUID);
            if (!a.ptzEnabled || di == null || di.bForcedDigitalPTZ)
                a.zoomLayout(detector.getScaleFactor());
        }
        return true;
    }
}
