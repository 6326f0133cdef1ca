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
    final PlayVideoActivity a;
    final ImageButton imageButton;

    DeletePresetCallback(PlayVideoActivity a, ImageButton imageButton) {
        this.a = a;
        this.imageButton = imageButton;
    }

    @Override
    public void execute(boolean isConfirmed) {
        if (!isConfirmed) {
            return;
        }
        final PTZPreset preset = (PTZPreset) imageButton.getTag();
        new Thread() {
            @Override
            public void run() {
                try {
                    DeviceLookup.callSoapService(RemovePresetResponse.class, "http://www.onvif.org/ver20/ptz/wsdl",
                            "RemovePreset",
                            DeviceLookup.getServiceUrl(a.onvifDevice.sAddress, DeviceLookup.getPTZServiceXAddr(a.onvifDevice)),
                            a.onvifDevice.sUserName, a.onvifDevice.sPassword, new SoapParam[]{
                                    new SoapParam(a.mediaProfile.getToken(), "ProfileToken"),
                                    new SoapParam(preset.getToken(), "PresetToken")
                            }, new Date(new Date().getTime() + a.timeOffset), a);
                } catch (Exception ex) {
                    utility.logException(a, "Exception in removing a preset:", ex);
                }
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        a.refreshPresetList();
                    }
                });
            }
        }.start();
    }
}
