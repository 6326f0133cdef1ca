/*
 * Lists every metadata configuration in the GetMetadataConfigurationsResponse stored in
 * ExploreActivity.selectedItemData, each as a button labelled with the configuration's name. Each
 * button passes "UID,token" as its parameter, which is the format MetadataConfigurationActivity
 * splits. That activity finds its entry by token in the same stored response, so selectedItemData
 * must stay unchanged between the two screens.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetMetadataConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.MetadataConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Lists the shared metadata configurations as buttons that open MetadataConfigurationActivity.
 * That activity reads the same selectedItemData value.
 */
public class MetadataConfigurationsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent callerIntent = getIntent();
        Bundle packageFromCaller = callerIntent.getExtras();
        String sParameter = packageFromCaller.getString("param");
        DeviceInfo di = DeviceLookup.findDeviceInfo(DeviceLookup.loadDeviceList(this), sParameter);
        // The cast runs before the try, so a value of another type throws out of onCreate. A null
        // value passes the cast and is handled below.
        GetMetadataConfigurationsResponse responseMetadataConfigurations = (GetMetadataConfigurationsResponse) ExploreActivity.selectedItemData;
        setContentView(R.layout.generic);
        utility.setScreenPath(this, " > Explore > Media > Metadata Configurations");
        TextView t = (TextView) findViewById(R.id.textViewNameModel);
        t.setText(di.sName);
        t = (TextView) findViewById(R.id.textViewTitle);
        t.setText("Meta Data Configurations");
        LinearLayout linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayout);
        TableLayout tableLayoutMain = (TableLayout) findViewById(R.id.tableLayout);
        try {
            // Only a null response or a null list shows the N/A row. An empty list runs the loop
            // zero times and leaves the screen with no buttons and no row.
            if (responseMetadataConfigurations != null && responseMetadataConfigurations.getConfigurations() != null) {
                for (MetadataConfiguration metadataConfiguration : responseMetadataConfigurations.getConfigurations()) {
                    // For example, device UID "cam42" and token "meta_1" give the parameter
                    // "cam42,meta_1".
                    utility.addActivityButton(this, sParameter + "," + metadataConfiguration.getToken(), metadataConfiguration.getName(), linearLayoutMain, MetadataConfigurationActivity.class);
                }
            } else {
                utility.addTableRow(this, tableLayoutMain, "Metadata Configurations", "N/A");
            }
        } catch (Exception ex) {
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in MetadataConfigurationsActivity:", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
