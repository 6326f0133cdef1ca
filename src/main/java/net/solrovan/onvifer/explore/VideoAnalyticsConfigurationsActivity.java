/*
 * Lists a device's video analytics configurations as links, each opening
 * VideoAnalyticsConfigurationActivity for one configuration. onCreate reads the device id from the
 * intent, finds the device, and reads the configurations response ExploreActivity left in
 * selectedItemData. With no response or no configuration list, a single "N/A" row is added to the
 * table. Any exception while building the list is shown as a toast and logged.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetVideoAnalyticsConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.VideoAnalyticsConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class VideoAnalyticsConfigurationsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        String deviceId = b.getString("param");
        List<DeviceInfo> devices = DeviceLookup.getDevices(this);
        DeviceInfo deviceInfo = DeviceLookup.findDevice(devices, deviceId);
        // The response is read from selectedItemData and may be null.
        GetVideoAnalyticsConfigurationsResponse res =  (GetVideoAnalyticsConfigurationsResponse)(ExploreActivity.selectedItemData);
        this.setContentView(R.layout.generic);
        utility.setBreadcrumb(this, " > Explore > Media > Video Analytis Configurations");
        TextView tv = (TextView) findViewById(R.id.textViewNameModel);
        tv.setText(deviceInfo.sName);
        tv = (TextView) findViewById(R.id.textViewTitle);
        tv.setText("Video Analytics Configurations");

        LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout);
        TableLayout tl = (TableLayout) findViewById(R.id.tableLayout);
        try {
            // Both checks are needed because the loop below iterates getConfigurations() directly.
            if (res == null || res.getConfigurations() == null) {
                utility.addRow(this, tl, "Video Analytics Configurations", "N/A");
                return;
            }

            // Each link's parameter is the device id and configuration token joined by a comma,
            // such as "cam1,vac0", which the detail screen splits back into exactly two parts.
            for (VideoAnalyticsConfiguration vac : res.getConfigurations())
                utility.addLinkRow(this, deviceId + "," + vac.getToken(), vac.getName(), ll, VideoAnalyticsConfigurationActivity.class);


        } catch (Exception ex) {
            utility.showToast(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in VideoAnalyticsConfigurationsActivity:", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added here.
        return true;
    }
}
