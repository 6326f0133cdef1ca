/*
 * Runs GetPresetTours for one profile through PresetLoadTask.sendDated off the UI thread, then
 * adds one row per tour to PTZPresetToursActivity's table. The label is the tour's name, or its
 * token when the name is missing. A missing PTZ service or a missing answer gives a single N/A
 * row.
 */
package net.solrovan.onvifer.explore;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TableLayout;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.schema.PTZPresetTourSpot;
import net.solrovan.android.ONVIF.ver10.schema.PresetTour;
import net.solrovan.android.ONVIF.ver20.ptz.GetPresetToursResponse;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Loads the PTZ preset tours of one profile (GetPresetTours) and lists them in
 * PTZPresetToursActivity's table: name, token and the preset of each spot.
 */
public class PresetTourLoadTask extends AsyncTask<Void, Void, GetPresetToursResponse> {
    PTZPresetToursActivity activity;
    ONVIFDevice device;
    String profileToken;
    ProgressDialog progressDialog;

    public PresetTourLoadTask(PTZPresetToursActivity activity, ONVIFDevice device, String profileToken, ProgressDialog progressDialog) {
        this.activity = activity;
        this.device = device;
        this.profileToken = profileToken;
        this.progressDialog = progressDialog;
    }

    @Override
    protected GetPresetToursResponse doInBackground(Void... params) {
        // Same service lookup as PresetLoadTask; a null URL skips the request.
        String sURL = DeviceLookup.getServiceUrl(device.sAddress, DeviceLookup.getPTZServiceXAddr(device));
        return sURL == null ? null : PresetLoadTask.sendDated(activity, device, GetPresetToursResponse.class, "http://www.onvif.org/ver20/ptz/wsdl",
                "GetPresetTours", sURL, new SoapParam(profileToken, "ProfileToken"));
    }

    @Override
    protected void onPostExecute(GetPresetToursResponse response) {
        try {
            TableLayout tableLayout = activity.findViewById(R.id.tableLayout);
            if (response == null || response.getPresetTour() == null) {
                utility.addTableRow(activity, tableLayout, "PTZ Preset Tours", "N/A");
            } else {
                for (PresetTour presetTour : response.getPresetTour()) {
                    // For example, tour "T1" with spots on presets "P1" and "P2" gives "Token:
                    // T1", then a new line with "Preset: P1" and another with "Preset: P2".
                    String sDetails = "Token: " + presetTour.getToken();
                    if (presetTour.getTourSpot() != null) {
                        for (PTZPresetTourSpot spot : presetTour.getTourSpot()) {
                            // Spots that name no preset add no line.
                            if (spot.getPresetDetail() != null && spot.getPresetDetail().getPresetToken() != null)
                                sDetails += "\nPreset: " + spot.getPresetDetail().getPresetToken();
                        }
                    }
                    utility.addTableRow(activity, tableLayout,
                            presetTour.getName() != null ? presetTour.getName() : presetTour.getToken(), sDetails);
                }
            }
        } catch (Exception ex) {
            utility.showMessage(activity, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(activity, "Exception in PresetTourLoadTask:", ex);
        } finally {
            // In finally, so the dialog closes even when adding rows throws.
            progressDialog.dismiss();
        }
    }
}
