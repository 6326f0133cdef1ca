/*
 * Shows the details of one video analytics configuration picked from the list screen. The "param"
 * extra is split into a device id and a configuration token. The token is looked up in the
 * configurations response held in ExploreActivity.selectedItemData, and a match fills the title
 * and a table of its name, token, use count and engine configurations. A malformed parameter shows
 * an error toast, logs it and closes the screen.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetVideoAnalyticsConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.VideoAnalyticsConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class VideoAnalyticsConfigurationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // "param" holds "<device id>,<configuration token>"
        String[] parts = b.getString("param").split(",");
        // Exactly one comma is required: "cam1,vac0" gives two parts, while a value with no comma
        // or with two commas gives another count and goes to the error branch.
        if (parts.length == 2) {
            String deviceId = parts[0];
            String configToken = parts[1];
            List<DeviceInfo> devices = DeviceLookup.getDevices(this);
            DeviceInfo deviceInfo = DeviceLookup.findDevice(devices, deviceId);
            // The configurations come from selectedItemData, which the list screen also reads.
            GetVideoAnalyticsConfigurationsResponse res = (GetVideoAnalyticsConfigurationsResponse) (ExploreActivity.selectedItemData);
            // The layout is set only on this branch, so the error branch finishes without ever
            // inflating it.
            this.setContentView(R.layout.generic);
            utility.setBreadcrumb(this, " > Explore > Media > Video Analysitcs Configurations > " + configToken);
            TableLayout tl = (TableLayout) findViewById(R.id.tableLayout);
            TextView tv = (TextView) findViewById(R.id.textViewNameModel);
            tv.setText(deviceInfo.sName);

            // This is null when no configuration has the token, or no response is held (after the
            // app was restarted), and then only the device name is filled in.
            VideoAnalyticsConfiguration vac = DeviceLookup.findVideoAnalyticsConfiguration(configToken,
                    res == null ? null : res.getConfigurations());

            // Without a match the title keeps the layout's own text and the table stays empty.
            if (vac != null) {
                tv = (TextView) findViewById(R.id.textViewTitle);
                tv.setText("Video Analytics Configurations > " + vac.getName());
                utility.addRow(this, tl, "Name", vac.getName());
                utility.addRow(this, tl, "Token", vac.getToken());
                utility.addRow(this, tl, "Use count", vac.getUseCount());
                utility.addRow(this, tl, "Analytics EngineConfiguration", vac.getAnalyticsEngineConfiguration());
                utility.addRow(this, tl, "RuleEngine Configuration", vac.getRuleEngineConfiguration());
            }

        } else {
            utility.showToast(this, "Error: no profile token");
            utility.logMessage(this, "Error in ProfileActivityonCreate: no token");
            // finish closes this activity, returning to the screen that started it.
            this.finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added here.
        return true;
    }

}
