/*
 * Binds one DeviceInfo to a device-bar button. A click targets the activity's cellState and ends
 * in assign, which swaps the cell's stream and clears cellState. For a non-ONVIF device, a
 * StreamInfo is built at once from its uid and address on the UI thread. An ONVIF device needs
 * network lookups, so getOnvifStreamInfo runs on a new thread and assign is posted back to the UI
 * thread.
 */
package net.solrovan.onvifer;

import android.view.View;

import java.util.Date;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.StreamInfo;
import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * A device button of the device bar: puts the device into the cell the bar was opened for, stores
 * the choice and starts the cell's stream. An ONVIF device's stream URL is fetched first, on its
 * own thread; RTSP and MJPEG cells play from the device's own address.
 */
class DeviceSelectListener implements View.OnClickListener {
    final MultiViewActivity activity;
    final DeviceInfo di;

    DeviceSelectListener(MultiViewActivity activity, DeviceInfo di) {
        this.activity = activity;
        this.di = di;
    }

    @Override
    public void onClick(View v) {
        // Kept as a final local, so the worker assigns to this cell even if cellState changes
        // during the lookup.
        final MultiViewCell cell = activity.cellState;
        // With no target cell, the bar is only hidden and nothing is played.
        if (cell == null) {
            activity.findViewById(R.id.linearLayoutDevicesContainer).setVisibility(View.INVISIBLE);
            return;
        }
        if (di.deviceType != DeviceInfo.DeviceType.ONVIF) {
            StreamInfo si = new StreamInfo();
            si.sUID = di.uid;
            si.sAddress = di.sAddress;
            assign(cell, si);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StreamInfo si = getOnvifStreamInfo();
                if (si == null) {
                    // On failure assign is skipped, so the cell keeps its old stream and the bar
                    // stays open.
                    utility.showMessage(activity, "Unable to get the stream of " + di.sName + ".  Please try again.");
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assign(cell, si);
                    }
                });
            }
        }).start();
    }

    StreamInfo getOnvifStreamInfo() {
        try {
            ONVIFDevice od = DeviceLookup.getONVIFDevice(activity, di.uid);
            Date deviceTime = DeviceLookup.getDeviceDateTime(activity, di.sAddress);
            // Device time minus local time; for example, a camera 2 s ahead gives +2000 ms. With
            // no device time, the offset is 0.
            long offset = deviceTime == null ? 0 : deviceTime.getTime() - new Date().getTime();
            // The JPEG profile token is preferred, and the H.264 token is used only when none is
            // stored; HTTP is the transport when none is stored.
            String token = di.sJPEGStreamingProfileToken != null ? di.sJPEGStreamingProfileToken : di.sH264StreamingProfileToken;
            return DeviceLookup.getStreamInfo(od, offset, di.transportProtocol == null ? TransportProtocol.HTTP : di.transportProtocol, token, activity);
        } catch (Exception ex) {
            utility.logException(activity, "Exception in getting the stream of a multi-view cell:", ex);
            return null;
        }
    }

    // On the UI thread: stop the cell's old stream, store the new one and start it.
    void assign(MultiViewCell cell, StreamInfo si) {
        // Raising the old flag signals the stream bound to it; the cell then gets a fresh flag,
        // because the old object stays raised.
        cell.stopFlag.value = true;
        cell.stopFlag = new BooleanFlag(false);
        cell.streamer = null;
        cell.streamInfo = si;
        activity.saveCellConfiguration(cell);
        utility.showViewMessage(activity, cell.layout, "", false);
        activity.startStream(cell);
        // Hides the bar and clears cellState, so a later click without a chosen cell only hides
        // the bar.
        activity.findViewById(R.id.linearLayoutDevicesContainer).setVisibility(View.INVISIBLE);
        activity.cellState = null;
    }
}
