/*
 * Displays PTZ service capability flags for the device whose UID arrives as the "param" extra. It
 * reads only the response that ExploreActivity already placed in its static selectedItemData, so
 * that field must be set before launch. The header lookup and the cast sit outside the error
 * handler, and only the two flag rows are guarded.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver20.ptz.GetServiceCapabilitiesResponse;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Shows the EFlip and Reverse flags from the GetServiceCapabilitiesResponse held in
 * ExploreActivity.selectedItemData.
 */
public class PTZServiceCapabilitiesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String sDeviceUID = extras.getString("param");
        // The header reads di.sName unchecked, so the UID must match a known device.
        DeviceInfo di = DeviceLookup.findDevice(DeviceLookup.getDevices(this), sDeviceUID);

        // This cast requires selectedItemData to hold a GetServiceCapabilitiesResponse. A
        // mismatch throws here, before the try, and is not reported through showMessage.
        GetServiceCapabilitiesResponse getServiceCapabilitiesResponse = (GetServiceCapabilitiesResponse) ExploreActivity.selectedItemData;
        setContentView(R.layout.generic);
        utility.showNavigationPath(this, " > Explore > PTZ > Service Capabilities");
        ((TextView) (findViewById(R.id.textViewNameModel))).setText(di.sName);
        ((TextView) (findViewById(R.id.textViewTitle))).setText("PTZ Service Capabilities");
        TableLayout tl = findViewById(R.id.tableLayout);
        try {
            // A missing response or missing capabilities object collapses to one "N/A" row instead
            // of two flag rows.
            if (getServiceCapabilitiesResponse == null || getServiceCapabilitiesResponse.getCapabilities() == null) {
                utility.addTableRow(this, tl, "PTZ Service Capabilities", "N/A");
            } else {
                // The flag is passed straight to addTableRow, so whatever formatting it applies
                // decides how true, false or an absent value appears.
                utility.addTableRow(this, tl, "EFlip", getServiceCapabilitiesResponse.getCapabilities().isEFlip());
                utility.addTableRow(this, tl, "Reverse", getServiceCapabilitiesResponse.getCapabilities().isReverse());
            }
        } catch (Exception ex) {
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in PTZServiceCapabilitiesActivity:", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is reported as shown but receives no items.
        return true;
    }
}
