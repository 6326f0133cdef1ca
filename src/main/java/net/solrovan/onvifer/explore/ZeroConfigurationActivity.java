/*
 * Shows the device's zero configuration: interface token, enabled flag and any link-local
 * addresses, one table row each. The "param" uid finds the device's name through
 * DeviceLookup.loadDevices, not getDeviceList as in the neighbouring screens. The response is read
 * from ExploreActivity.selectedItemData, which must be set before this screen opens. Missing data
 * gives one "N/A" row and stops there, and errors while building are shown and logged.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.device.GetZeroConfigurationResponse;
import net.solrovan.android.ONVIF.ver10.schema.NetworkZeroConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Shows the zero configuration (link-local addresses) of the GetZeroConfigurationResponse held in
 * ExploreActivity.selectedItemData.
 */
public class ZeroConfigurationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic);
        utility.setNavigationPath(this, " > Explore > Device > Zero Configuration");
        String sParam = getIntent().getExtras().getString("param");
        // Only the device name is taken from this lookup.
        DeviceInfo di = DeviceLookup.findDevice(DeviceLookup.loadDevices(this), sParam);
        // Cast outside the try, so selectedItemData must already hold a
        // GetZeroConfigurationResponse.
        GetZeroConfigurationResponse getZeroConfigurationResponse = (GetZeroConfigurationResponse) ExploreActivity.selectedItemData;
        ((TextView) findViewById(R.id.textViewNameModel)).setText(di.sName);
        ((TextView) findViewById(R.id.textViewTitle)).setText("Zero Configuration");
        TableLayout myTableLayout = (TableLayout) findViewById(R.id.tableLayout);
        try {
            // Either a missing response or a response without a configuration shows "N/A" and
            // returns before any other row.
            if (getZeroConfigurationResponse == null || getZeroConfigurationResponse.getZeroConfiguration() == null) {
                utility.addTableRow(this, myTableLayout, "Zero Configuration", "N/A");
                return;
            }
            NetworkZeroConfiguration nzc = getZeroConfigurationResponse.getZeroConfiguration();
            utility.addTableRow(this, myTableLayout, "Interface Token", nzc.getInterfaceToken());
            utility.addTableRow(this, myTableLayout, "Enabled", nzc.isEnabled());
            // The addresses row is left out entirely when the list is absent.
            if (nzc.getAddresses() != null) {
                String sAddresses = "";
                for (String s : nzc.getAddresses()) {
                    // Each address is followed by a newline, so addresses A and B give "A\nB\n",
                    // one per line with a trailing break.
                    sAddresses += s + "\n";
                }
                utility.addTableRow(this, myTableLayout, "Addresses", sAddresses);
            }
        } catch (Exception ex) {
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in ZeroConfigurationActivity:", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
