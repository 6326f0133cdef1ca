/*
 * Shows manufacturer, model, firmware and serial number from the GetDeviceInformationResponse in
 * ExploreActivity.selectedItemData. The name of the device whose key comes in the intent's "param"
 * heads the screen. A null response gives a single "N/A" row, and an exception while adding rows
 * is shown and logged instead of closing the screen.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.device.GetDeviceInformationResponse;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Shows the manufacturer, model, firmware and serial number from the GetDeviceInformationResponse
 * held in ExploreActivity.selectedItemData.
 */
public class DeviceInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sParam = getIntent().getExtras().getString("param");
        // The device is looked up by the key from the intent in a freshly loaded device list; only
        // its name is used.
        DeviceInfo di = DeviceLookup.findDevice(DeviceLookup.loadDevices(this), sParam);
        // The intent carries no response, so the shared field must already hold this type when the
        // screen starts.
        GetDeviceInformationResponse gdir = (GetDeviceInformationResponse) ExploreActivity.selectedItemData;
        setContentView(R.layout.generic);
        utility.setNavigationPath(this, " > Explore > Device > Device Information");
        TextView myTextViewNameModel = (TextView) findViewById(R.id.textViewNameModel);
        myTextViewNameModel.setText(di.sName);
        TextView myTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
        myTextViewTitle.setText("Device Information");
        TableLayout myTableLayout = (TableLayout) findViewById(R.id.tableLayout);
        try {
            // Only the whole response is checked; each field goes to addTableRow as it is.
            if (gdir == null) {
                utility.addTableRow(this, myTableLayout, "Device Information", "N/A");
            } else {
                utility.addTableRow(this, myTableLayout, "Manufacturer", gdir.getManufacturer());
                utility.addTableRow(this, myTableLayout, "Model", gdir.getModel());
                utility.addTableRow(this, myTableLayout, "Firmware", gdir.getFirmwareVersion());
                utility.addTableRow(this, myTableLayout, "Serial Number", gdir.getSerialNumber());
            }
        } catch (Exception ex) {
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in DeviceInfoActivity:", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
