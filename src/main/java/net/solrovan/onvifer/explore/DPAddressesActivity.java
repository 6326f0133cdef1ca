/*
 * Lists a device's device proxy addresses from the GetDPAddressesResponse stored in
 * ExploreActivity's static selectedItemData. onCreate fills the header from the DeviceInfo matched
 * by the "param" extra. For each NetworkHost it picks the address field that belongs to the host's
 * type and adds one row labelled with that type.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.device.GetDPAddressesResponse;
import net.solrovan.android.ONVIF.ver10.schema.NetworkHost;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Lists the device proxy addresses from the GetDPAddressesResponse held in
 * ExploreActivity.selectedItemData, one row per host.
 */
public class DPAddressesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById is used below.
        setContentView(R.layout.generic);
        utility.setNavigationPath(this, " > Explore > Device > Device Proxy (DP) Addresses");
        String sParam = getIntent().getExtras().getString("param");

        DeviceInfo di = DeviceLookup.findDevice(DeviceLookup.loadDevices(this), sParam);
        GetDPAddressesResponse getDPAddressesResponse = (GetDPAddressesResponse) ExploreActivity.selectedItemData;
        TextView myTextViewNameModel = (TextView) findViewById(R.id.textViewNameModel);
        myTextViewNameModel.setText(di.sName);
        TextView myTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
        myTextViewTitle.setText("Device Proxy (DP) Addresses");
        TableLayout myTableLayout = (TableLayout) findViewById(R.id.tableLayout);
        try {
            // A missing response or null list gives one N/A row and returns; an empty list adds no
            // rows.
            if (getDPAddressesResponse == null || getDPAddressesResponse.getDPAddress() == null) {
                utility.addTableRow(this, myTableLayout, "Device Proxy (DP) Addresses", "N/A");
                return;
            }
            for (NetworkHost nh : getDPAddressesResponse.getDPAddress()) {
                String sAddress = "";
                // Chooses the field by type, so a DNS host shows its DNS name. A null type throws
                // here, and the outer catch reports it.
                switch (nh.getType()) {
                    case IPv4:
                        sAddress = nh.getIPv4Address();
                        break;
                    case IPv6:
                        sAddress = nh.getIPv6Address();
                        break;
                    case DNS:
                        sAddress = nh.getDNSname();
                        break;
                    // Any other type keeps the empty address and is only logged; the row below is
                    // still added for it.
                    default:
                        utility.logMessage(this, "Unknown DP Address typ: " + nh.getType());
                        break;


                }
                // The label is the type's toString text, and the value is whichever address the
                // switch selected.
                utility.addTableRow(this, myTableLayout, nh.getType().toString(), sAddress);

            }
        } catch (Exception ex) {
            // A failure stops the loop, but earlier rows stay; the error is shown to the user and
            // logged.
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in DPAddressesActivity:", ex);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
