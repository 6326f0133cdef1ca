/*
 * Fills the RTSP form from another device by swapping the activity's deviceInfo only for the
 * populateFields call, then hides the list of devices to copy from.
 */
package net.solrovan.onvifer;

import android.view.View;
import android.widget.LinearLayout;

import net.solrovan.android.ONVIF.DeviceInfo;

/**
 * "Copy from" in the RTSP form: fills the form from a stored RTSP device. The form's own device
 * stays the one that Save writes.
 */
class DeviceButtonClickListener implements View.OnClickListener {
    final NewRTSPActivity activity;
    final LinearLayout devices;
    final DeviceInfo copied;

    DeviceButtonClickListener(NewRTSPActivity activity, LinearLayout devices, DeviceInfo copied) {
        this.activity = activity;
        this.devices = devices;
        this.copied = copied;
    }

    @Override
    public void onClick(View v) {
        // populateFields reads activity.deviceInfo; restoring keep right after means only the
        // fields change, not the device that Save writes.
        DeviceInfo keep = activity.deviceInfo;
        activity.deviceInfo = copied;
        activity.populateFields();
        activity.deviceInfo = keep;
        devices.setVisibility(View.GONE);
    }
}
