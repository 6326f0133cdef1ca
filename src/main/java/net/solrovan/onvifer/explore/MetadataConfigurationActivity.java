/*
 * Displays a single metadata configuration. The "param" extra carries the device UID and the
 * configuration token separated by a comma, as built by MetadataConfigurationsActivity. The UID
 * selects the device for the header, and the token picks one entry out of the
 * GetMetadataConfigurationsResponse list held in ExploreActivity.selectedItemData. A parameter
 * that does not split into exactly two parts shows an error and closes the activity.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetMetadataConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.MetadataConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Shows one metadata configuration, chosen by token from the response held in selectedItemData.
 */
public class MetadataConfigurationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent callerIntent = getIntent();
        Bundle packageFromCaller = callerIntent.getExtras();
        String sParameter = packageFromCaller.getString("param");
        // For example, "cam42,meta_1" yields UID "cam42" and token "meta_1". A token that itself
        // contains a comma gives three parts and takes the error branch.
        String[] asParameter = sParameter.split(",");
        if (asParameter.length == 2) {
            String sDeviceUID = asParameter[0];
            String sMetadataConfigurationToken = asParameter[1];
            DeviceInfo di = DeviceLookup.findDeviceInfo(DeviceLookup.loadDeviceList(this), sDeviceUID);
            // None of onCreate is inside a try block. A different type in selectedItemData, or a
            // null response, throws out of onCreate.
            GetMetadataConfigurationsResponse responseMetadataConfigurations = (GetMetadataConfigurationsResponse) ExploreActivity.selectedItemData;
            // The layout is set only after the cast, so a cast failure happens before anything is
            // shown.
            setContentView(R.layout.generic);
            utility.setScreenPath(this, " > Explore > Media > Metadata Configurations > " + sMetadataConfigurationToken);
            TableLayout tableLayoutMain = (TableLayout) findViewById(R.id.tableLayout);
            TextView t = (TextView) findViewById(R.id.textViewNameModel);
            t.setText(di.sName);
            // The lookup by token returns null when no entry matches. In that case only the device
            // name is filled in, and the title and table stay as the layout defines them.
            MetadataConfiguration metadataConfiguration = DeviceLookup.findMetadataConfiguration(sMetadataConfigurationToken, responseMetadataConfigurations.getConfigurations());
            if (metadataConfiguration != null) {
                t = (TextView) findViewById(R.id.textViewTitle);
                t.setText("Metadata Configurations > " + metadataConfiguration.getName());
                utility.addTableRow(this, tableLayoutMain, "Name", metadataConfiguration.getName());
                utility.addTableRow(this, tableLayoutMain, "Token", metadataConfiguration.getToken());
                // The name, token, use count, multicast and session timeout rows are added
                // unconditionally, whereas PTZ status and the analytics engine configuration get a
                // row only when present.
                utility.addTableRow(this, tableLayoutMain, "Use count", metadataConfiguration.getUseCount());
                utility.addTableRow(this, tableLayoutMain, "Multicast Configuration", metadataConfiguration.getMulticast());
                utility.addTableRow(this, tableLayoutMain, "Session Timeout", metadataConfiguration.getSessionTimeout());
                if (metadataConfiguration.getPTZStatus() != null){
                    // Both PTZ status flags share one row, for example "status: true, position:
                    // false".
                    utility.addTableRow(this, tableLayoutMain, "PTZ Status", "status: " + metadataConfiguration.getPTZStatus().isStatus() + ", position: " + metadataConfiguration.getPTZStatus().isPosition());
                }
                if (metadataConfiguration.getAnalyticsEngineConfiguration() != null){
                    utility.addTableRow(this, tableLayoutMain, "Analytics Engine Configuration", metadataConfiguration.getAnalyticsEngineConfiguration());
                }
            }
        } else {
            utility.showMessage(this, "Error: no profile token");
            utility.logError(this, "Error in ProfileActivityonCreate: no token");
            // The activity is closed after the message because there is no configuration to show.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
