package net.solrovan.onvifer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.List;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.schema.PTZPreset;
import net.solrovan.android.ONVIF.ver20.ptz.GetPresetsResponse;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Asks the device for the presets of the playing profile and shows one row per preset in the
 * preset panel: the preset's button goes to it, the delete button removes it.
 */
class PresetListRefreshRunnable implements Runnable {
    final PlayVideoActivity a;
    final LinearLayout presetsWindow;

    PresetListRefreshRunnable(PlayVideoActivity a, LinearLayout presetsWindow) {
        this.a = a;
        this.presetsWindow = presetsWindow;
    }

    @Override
    public void run() {
        List<PTZPreset> presets = null;
        try {
            GetPresetsResponse response = (GetPresetsResponse) DeviceLookup.callSoapService(
                    GetPresetsResponse.class, "http://www.onvif.org/ver20/ptz/wsdl", "GetPresets",
                    DeviceLookup.getServiceUrl(a.onvifDevice.sAddress, DeviceLookup.getPTZServiceXAddr(a.onvifDevice)),
                    a.onvifDevice.sUserName, a.onvifDevice.sPassword, new SoapParam[]{
                            new SoapParam(a.mediaProfile.getToken(), "ProfileToken")
                    }, new Date(new Date().getTime() + a.timeOffset), a);
            if (response != null) {
                presets = response.getPreset();
            }
        } catch (Exception ex) {
            utility.logException(a, "Exception in retrieving the presets:", ex);
        }
        final List<PTZPreset> list = presets;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout rows = (LinearLayout) presetsWindow.findViewById(R.id.linearLayoutPresetList);
                rows.removeAllViews();
                if (list != null) {
                    for (PTZPreset preset : list) {
                        View row = a.getLayoutInflater().inflate(R.layout.preset_row, rows, false);
                        Button button = (Button) row.findViewById(R.id.buttonPreset);
                        button.setText(preset.getName());
                        button.setTag(preset);
                        row.findViewById(R.id.imageButtonDeletePreset).setTag(preset);
                        rows.addView(row);
                    }
                }
                presetsWindow.setVisibility(View.VISIBLE);
            }
        });
        utility.showProgress(a, a.progressStatus, "", false);
    }
}
