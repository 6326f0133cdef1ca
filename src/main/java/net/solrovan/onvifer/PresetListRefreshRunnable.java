/*
 * Runs off the UI thread: sends GetPresets for activity.mediaProfile to the device's PTZ service,
 * then posts a UI job that rebuilds the rows. It reads onvifDevice, mediaProfile and timeOffset,
 * so OnvifStartRunnable must have set them; a null device or profile throws inside the try, is
 * logged, and leaves an empty panel.
 */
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
    final PlayVideoActivity activity;
    final LinearLayout presetsWindow;

    PresetListRefreshRunnable(PlayVideoActivity activity, LinearLayout presetsWindow) {
        this.activity = activity;
        this.presetsWindow = presetsWindow;
    }

    @Override
    public void run() {
        List<PTZPreset> presets = null;
        try {
            // The timestamp is the phone time plus the device offset, as in
            // OnvifStartRunnable.getPtzOptions.
            GetPresetsResponse response = (GetPresetsResponse) DeviceLookup.callSoapService(
                    GetPresetsResponse.class, "http://www.onvif.org/ver20/ptz/wsdl", "GetPresets",
                    DeviceLookup.getServiceUrl(activity.onvifDevice.sAddress, DeviceLookup.getPTZServiceXAddr(activity.onvifDevice)),
                    activity.onvifDevice.sUserName, activity.onvifDevice.sPassword, new SoapParam[]{
                            new SoapParam(activity.mediaProfile.getToken(), "ProfileToken")
                    }, new Date(new Date().getTime() + activity.timeOffset), activity);
            if (response != null) {
                presets = response.getPreset();
            }
        } catch (Exception ex) {
            utility.logException(activity, "Exception in retrieving the presets:", ex);
        }
        // A final copy for the inner class; null means the request failed or returned nothing.
        final List<PTZPreset> list = presets;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout rows = (LinearLayout) presetsWindow.findViewById(R.id.linearLayoutPresetList);
                // Old rows are cleared first, so repeated refreshes never add duplicates.
                rows.removeAllViews();
                if (list != null) {
                    for (PTZPreset preset : list) {
                        View row = activity.getLayoutInflater().inflate(R.layout.preset_row, rows, false);
                        Button button = (Button) row.findViewById(R.id.buttonPreset);
                        button.setText(preset.getName());
                        // The row's preset button and delete button both carry the PTZPreset as
                        // their tag, so a click handler can read the preset from the clicked view.
                        button.setTag(preset);
                        row.findViewById(R.id.imageButtonDeletePreset).setTag(preset);
                        rows.addView(row);
                    }
                }
                // The panel is shown even when no preset arrived, then with no rows.
                presetsWindow.setVisibility(View.VISIBLE);
            }
        });
        // Hides the progress indicator whether or not the request succeeded.
        utility.showProgress(activity, activity.progressStatus, "", false);
    }
}
