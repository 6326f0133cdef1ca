/*
 * Lists every service a device reports, as table rows under the device's name. onCreate reads the
 * device id from the intent, finds the device, and takes the services response ExploreActivity
 * left in selectedItemData. Each service then adds its namespace, address, version and capability
 * rows, followed by a separator. A missing response gives a single "N/A" row, and any exception
 * while adding rows is shown as a toast and logged.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.device.GetServicesResponse;
import net.solrovan.android.ONVIF.ver10.device.Service;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class ServicesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        String deviceId = b.getString("param");
        this.setContentView(R.layout.generic);
        utility.setBreadcrumb(this, " > Explore > Device > Services");
        List<DeviceInfo> devices = DeviceLookup.getDevices(this);
        DeviceInfo deviceInfo = DeviceLookup.findDevice(devices, deviceId);
        // The response is whatever ExploreActivity left in selectedItemData and may be null.
        GetServicesResponse servicesResponse = (GetServicesResponse)ExploreActivity.selectedItemData;
        TextView tv = (TextView) findViewById(R.id.textViewNameModel);
        tv.setText(deviceInfo.sName);
        tv = (TextView) findViewById(R.id.textViewTitle);
        tv.setText("Services");
        TableLayout tl = (TableLayout) findViewById(R.id.tableLayout);
        try {
            if(servicesResponse==null)
            {
                utility.addRow(this, tl,"Device Services", "N/A");
                return;
            }
            List<Service> services = servicesResponse.getService();
            for (Service service : services) {
                utility.addRow(this, tl, "Namespace", service.getNamespace());
                utility.addRow(this, tl, "XAddr", service.getXAddr());
                // Major and minor are joined with a dot, so major 2 and minor 40 show as "2.40".
                utility.addRow(this, tl, "Version", service.getVersion().getMajor() + "." + service.getVersion().getMinor());

                // Both the capabilities object and its map are checked, so a service without
                // capabilities simply gets no extra rows.
                if (service.getCapabilities() != null && service.getCapabilities().getAny() != null) {
                    Map<String, String> capabilities = service.getCapabilities().getAny();
                    for (String tag : capabilities.keySet()) {
                        utility.addRow(this, tl, tag, capabilities.get(tag));
                    }
                }
                utility.addSeparator(this, tl);
            }
        } catch (Exception ex) {
            // Rows added before the exception stay on screen, since the catch only reports the
            // error.
            utility.showToast(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in ServicesActivity:", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added, and returning true still lets the menu be shown.
        return true;
    }
}
