/*
 * Handles the share button. It filters the stored device list down to ONVIF and RTSP entries,
 * shows their names in a dialog and, on a pick, copies five fields into a fresh DeviceInfo. A
 * background thread serializes that copy to XML with Simple XML and sends it as a POST through
 * DemoListTask.request. RemoveYoursClickListener.showResult then reports either the error or the
 * success text.
 */
package net.solrovan.onvifer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.io.StringWriter;
import java.util.ArrayList;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.utility;

import org.simpleframework.xml.core.Persister;

/**
 * "Share a device" on the demo list: the user picks one of the stored ONVIF or RTSP devices, and
 * its type, name, address, user name and password are added to the shared list.
 */
class ShareDeviceClickListener implements View.OnClickListener {
    final DemoListActivity activity;

    ShareDeviceClickListener(DemoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The list is final because the dialog callback indexes into it, and the dialog's item
        // positions follow this list's order.
        final ArrayList<DeviceInfo> devices = new ArrayList<>();
        for (DeviceInfo deviceInfo : DeviceLookup.loadDeviceList(activity).listDevices)
            if (deviceInfo.deviceType == DeviceInfo.DeviceType.ONVIF || deviceInfo.deviceType == DeviceInfo.DeviceType.RTSP)
                devices.add(deviceInfo);
        // With nothing to share, a message is shown instead of an empty dialog.
        if (devices.isEmpty()) {
            utility.showMessage(activity, "You have no ONVIF or RTSP device to share.");
            return;
        }
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = devices.get(i).sName;
        new AlertDialog.Builder(activity)
                .setTitle("Share with all users (address, user name and password become visible to everyone)")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceInfo picked = devices.get(which);
                        // Copying into a new object sends only type, name, address, user name and
                        // password; every other field of the stored entry stays at its default in
                        // the request.
                        final DeviceInfo shared = new DeviceInfo();
                        shared.deviceType = picked.deviceType;
                        shared.sName = picked.sName;
                        shared.sAddress = picked.sAddress;
                        shared.sUserName = picked.sUserName;
                        shared.sPassword = picked.sPassword;
                        // The request runs off the UI thread because Android forbids network
                        // access on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String error = null;
                                try {
                                    StringWriter body = new StringWriter();
                                    new Persister().write(shared, body);
                                    DemoListTask.request(activity, "POST", body.toString());
                                } catch (Exception ex) {
                                    // error stays null on success, so showResult receives either
                                    // the exception's message or the success text.
                                    error = ex.getMessage();
                                }
                                RemoveYoursClickListener.showResult(activity, error, "\"" + shared.sName + "\" has been shared.");
                            }
                        }).start();
                    }
                })
                .show();
    }
}
