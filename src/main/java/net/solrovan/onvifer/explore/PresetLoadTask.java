/*
 * Runs GetPresets off the UI thread, then fills PTZPresetsActivity's table with one row per
 * preset. The PTZ service URL is built from the device's address and its PTZ service address;
 * without one, no request is sent. sendDated holds the shared request path: read the device's
 * clock, turn it into an offset, and date the SOAP request with local time plus that offset.
 */
package net.solrovan.onvifer.explore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TableLayout;

import java.util.Date;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.schema.PTZPreset;
import net.solrovan.android.ONVIF.ver20.ptz.GetPresetsResponse;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Loads the PTZ presets of one profile (GetPresets) and lists them in PTZPresetsActivity's table.
 * A device without a PTZ service, or one that does not answer, gives one "N/A" row.
 */
public class PresetLoadTask extends AsyncTask<Void, Void, GetPresetsResponse> {
    PTZPresetsActivity activity;
    ONVIFDevice device;
    String profileToken;
    ProgressDialog progressDialog;

    public PresetLoadTask(PTZPresetsActivity activity, ONVIFDevice device, String profileToken, ProgressDialog progressDialog) {
        this.activity = activity;
        this.device = device;
        this.profileToken = profileToken;
        this.progressDialog = progressDialog;
    }

    @Override
    protected GetPresetsResponse doInBackground(Void... params) {
        String sURL = DeviceLookup.getServiceUrl(device.sAddress, DeviceLookup.getPTZServiceXAddr(device));
        // A null URL skips the request and gives null, which onPostExecute shows as the N/A row.
        return sURL == null ? null : sendDated(activity, device, GetPresetsResponse.class, "http://www.onvif.org/ver20/ptz/wsdl",
                "GetPresets", sURL, new SoapParam(profileToken, "ProfileToken"));
    }

    /**
     * Sends one request dated by the device's clock, as ExploreActivity does; null when the device
     * gives no time or no answer. The other explore tasks and the profile editor use it too.
     */
    static <T> T sendDated(Context context, ONVIFDevice device, Class<T> cls, String namespace, String method, String url, SoapParam... params) {
        Date dt = DeviceLookup.getDeviceDateTime(context, device.sAddress);
        if (dt == null)
            return null;
        // For example, a device clock at 12:00:05 and a phone clock at 12:00:00 give an offset of
        // 5000 ms, and the request below is dated now plus 5000 ms.
        long lOffset = dt.getTime() - new Date().getTime();
        // The credentials come from the device object. A fresh StringBuilder is passed on each
        // call and is not read afterwards here.
        return DeviceLookup.sendSoapRequest(cls, namespace, method, url, device.sUserName, device.sPassword,
                params, new Date(new Date().getTime() + lOffset), context, new StringBuilder());
    }

    @Override
    protected void onPostExecute(GetPresetsResponse response) {
        try {
            TableLayout tableLayout = activity.findViewById(R.id.tableLayout);
            // A response without a preset list is treated like no response.
            if (response == null || response.getPreset() == null) {
                utility.addTableRow(activity, tableLayout, "PTZ Presets", "N/A");
            } else {
                for (PTZPreset preset : response.getPreset()) {
                    // The name labels the row and the token fills it.
                    utility.addTableRow(activity, tableLayout, preset.getName(), preset.getToken());
                }
            }
        } catch (Exception ex) {
            // A failure while adding rows is shown and logged; the rows added before it stay.
            utility.showMessage(activity, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(activity, "Exception in PresetLoadTask:", ex);
        } finally {
            // Nothing else closes the dialog.
            progressDialog.dismiss();
        }
    }
}
