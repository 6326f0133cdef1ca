package net.solrovan.onvifer;

import android.view.View;

import java.util.Date;

import net.solrovan.android.ONVIF.DeviceLookup;

/**
 * The zoom-in button: an optical zoom by 1.2f on a PTZ device, else a digital zoom (Pro only,
 * checked inside applyZoom).
 */
class ZoomInClickListener implements View.OnClickListener {
    final PlayVideoActivity a;
    final float scale;

    ZoomInClickListener(PlayVideoActivity a) {
        this(a, 1.2f);
    }

    ZoomInClickListener(PlayVideoActivity a, float scale) {
        this.a = a;
        this.scale = scale;
    }

    @Override
    public void onClick(View v) {
        a.overlayHideTime = System.currentTimeMillis() + a.overlayDelay;
        if (a.ptzSupported && !a.deviceInfo.bForcedDigitalPTZ) {
            DeviceLookup.ptzZoom(a, a.onvifDevice, a.mediaProfile, scale,
                    new Date(new Date().getTime() + a.timeOffset), a.ptzOptions);
        } else {
            a.applyZoom(scale);
        }
    }
}
