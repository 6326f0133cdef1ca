package net.solrovan.onvifer;

import android.view.View;

import java.util.Date;

import net.solrovan.android.ONVIF.DeviceLookup;

/**
 * The zoom-out button: an optical zoom by 0.8f on a PTZ device, else a digital zoom (Pro only,
 * checked inside applyZoom).
 */
class ZoomOutClickListener implements View.OnClickListener {
    final PlayVideoActivity a;

    ZoomOutClickListener(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.overlayHideTime = System.currentTimeMillis() + a.overlayDelay;
        if (a.ptzSupported && !a.deviceInfo.bForcedDigitalPTZ) {
            DeviceLookup.ptzZoom(a, a.onvifDevice, a.mediaProfile, 0.8f,
                    new Date(new Date().getTime() + a.timeOffset), a.ptzOptions);
        } else {
            a.applyZoom(0.8f);
        }
    }
}
