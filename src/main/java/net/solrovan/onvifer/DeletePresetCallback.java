/*
 * Reads the preset to remove from the tag of the tapped button, so that button must carry a
 * PTZPreset. The ONVIF RemovePreset call runs on a new thread, with the device's PTZ service URL,
 * its credentials, the media profile token and the preset token. The request time is the local
 * clock shifted by timeOffset milliseconds. Whether the call succeeds or throws, the preset list
 * is then refreshed on the UI thread.
 */
package net.solrovan.onvifer;

import android.widget.ImageButton;

import java.util.Date;

import net.solrovan.android.ConfirmCallback;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.schema.PTZPreset;
import net.solrovan.android.ONVIF.ver20.ptz.RemovePresetResponse;
import net.solrovan.android.utility;

/**
 * Once the user confirms, removes the preset whose delete button was tapped and reloads the list.
 */
class DeletePresetCallback implements ConfirmCallback {
    final PlayVideoActivity activity;
    final ImageButton imageButton;

    DeletePresetCallback(PlayVideoActivity activity, ImageButton imageButton) {
        this.activity = activity;
        this.imageButton = imageButton;
    }

    @Override
    public void execute(boolean isConfirmed) {
        if (!isConfirmed) {
            return;
        }
        // Read on the calling thread before the worker starts, so the worker removes the preset
        // that was tapped.
        final PTZPreset preset = (PTZPreset) imageButton.getTag();
        new Thread() {
            @Override
            public void run() {
                try {
                    DeviceLookup.callSoapService(RemovePresetResponse.class, "http://www.onvif.org/ver20/ptz/wsdl",
                            "RemovePreset",
                            DeviceLookup.getServiceUrl(activity.onvifDevice.sAddress, DeviceLookup.getPTZServiceXAddr(activity.onvifDevice)),
                            activity.onvifDevice.sUserName, activity.onvifDevice.sPassword, new SoapParam[]{
                                    new SoapParam(activity.mediaProfile.getToken(), "ProfileToken"),
                                    new SoapParam(preset.getToken(), "PresetToken")
                            }, new Date(new Date().getTime() + activity.timeOffset), activity);
                } catch (Exception ex) {
                    utility.logException(activity, "Exception in removing a preset:", ex);
                }
                // Runs after the catch as well, so a failed removal still refreshes the list.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshPresetList();
                    }
                });
            }
        }.start();
    }
}
