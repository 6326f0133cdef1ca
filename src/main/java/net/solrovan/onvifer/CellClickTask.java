/*
 * Reads the selected cell once, then runs two stages: an optional blocking fetch that publishes
 * the camera fields to the activity on the UI thread, and a 200 ms polling loop that posts
 * visibility updates for the cell's action overlay. Both stages check selectedCell again on the UI
 * thread, so a task left over from an earlier selection never writes into a newer one.
 */
package net.solrovan.onvifer;

import android.view.View;

import java.util.Date;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.schema.PTZConfigurationOptions;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Runs while a cell is enlarged. For an ONVIF cell it first fetches the camera, its clock offset
 * and PTZ options, so that touches and the zoom buttons move the camera. Then it shows the zoom
 * buttons while gestures are suppressed (always, for a cell without a camera to move), until the
 * cell leaves fullscreen or the activity pauses.
 */
class CellClickTask implements Runnable {
    final MultiViewActivity activity;

    CellClickTask(MultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final MultiViewCell cell = activity.selectedCell;
        if (cell == null)
            return;
        // Only a device found by the cell's UID and typed ONVIF gets a camera; for any other cell
        // no camera fields are set here.
        DeviceInfo di = DeviceLookup.findDevice(activity.deviceList, cell.streamInfo.sUID);
        if (di != null && di.deviceType == DeviceInfo.DeviceType.ONVIF)
            getCamera(cell, di);
        final View action = cell.layout.findViewById(R.id.relativelayoutAction);
        try {
            // The loop ends once another cell or no cell is selected, or mainStreamControl becomes
            // true. Because it sleeps and only posts view work, it must not run on the UI thread.
            while (activity.selectedCell == cell && !activity.mainStreamControl.value) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.selectedCell != cell)
                            return;
                        // Without a camera the overlay stays visible; with one, it shows only
                        // until gestureSuppressUntil, a time in milliseconds.
                        boolean show = activity.selectedDevice == null || System.currentTimeMillis() < activity.gestureSuppressUntil;
                        action.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
                Thread.sleep(200);
            }
        } catch (InterruptedException e) {
        }
    }

    void getCamera(final MultiViewCell cell, DeviceInfo di) {
        try {
            final ONVIFDevice dev = DeviceLookup.getONVIFDevice(activity, cell.streamInfo.sUID);
            Date deviceTime = DeviceLookup.getDeviceDateTime(activity, di.sAddress);
            // Camera clock minus phone clock, in milliseconds: a camera reading 12:00:05 while the
            // phone reads 12:00:00 gives 5000, and no answer gives 0.
            final long offset = deviceTime == null ? 0 : deviceTime.getTime() - new Date().getTime();
            final PTZConfigurationOptions ptzOptions = OnvifStartRunnable.getPtzOptions(activity, dev,
                    DeviceLookup.findProfile(cell.streamInfo.sProfileToken, dev.listProfiles), offset);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops the result if the selection changed while the camera was being
                    // fetched.
                    if (activity.selectedCell != cell)
                        return;
                    activity.ptzTimeOffset = offset;
                    activity.ptzOptions = ptzOptions;
                    activity.selectedDevice = dev;
                    // PTZ is enabled only when the camera reports a PTZ capability.
                    activity.ptzEnabled = dev.Capabilities != null && dev.Capabilities.getPTZ() != null;
                }
            });
        } catch (Exception ex) {
            // On any failure nothing is published, so the activity keeps its previous camera
            // fields.
            utility.logException(activity, "Exception in getting the camera of a multi-view cell:", ex);
        }
    }
}
