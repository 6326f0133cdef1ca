/*
 * Lists the PTZ configurations held in ExploreActivity.selectedItemData as buttons. Each button
 * opens PTZConfigurationActivity with the parameter "UID,token" for its configuration.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.schema.PTZConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class PTZConfigurationsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent callerIntent = getIntent();
        Bundle packageFromCaller = callerIntent.getExtras();
        String sDeviceUID = packageFromCaller.getString("param");
        DeviceInfo di = DeviceLookup.findDeviceInfo(DeviceLookup.loadDeviceList(this), sDeviceUID);
        // The list cast is unchecked, so elements are only checked when the loop reads them.
        // Nothing in onCreate is caught, so a null or wrongly typed value throws out of onCreate.
        List<PTZConfiguration> ptzConfigurations = (List<PTZConfiguration>) ExploreActivity.selectedItemData;
        setContentView(R.layout.generic);
        TextView t = (TextView) findViewById(R.id.textViewNameModel);
        t.setText(di.sName);
        t = (TextView) findViewById(R.id.textViewTitle);
        t.setText("PTZ Configurations");
        LinearLayout linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayout);
        // An empty list leaves only the device name and the title on screen.
        for (PTZConfiguration ptzConfiguration : ptzConfigurations) {
            utility.addActivityButton(this, sDeviceUID + "," + ptzConfiguration.getToken(), ptzConfiguration.getName(), linearLayoutMain, PTZConfigurationActivity.class);
        }
    }
}
