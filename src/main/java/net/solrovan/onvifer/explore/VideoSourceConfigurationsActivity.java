/*
 * Lists the device's video source configurations, one table row per configuration showing its
 * token and use count. The "param" extra is a bare device uid, used only to show the device name.
 * The configurations come from ExploreActivity's static field, so the explore screen must have
 * fetched them before this screen opens, whether it is opened from there or from the profile
 * editor. Missing data gives one "N/A" row, and errors while filling the table are shown and
 * logged.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetVideoSourceConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.VideoSourceConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class VideoSourceConfigurationsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo deviceInfo;
        GetVideoSourceConfigurationsResponse videoSourceConfigurations;
        TableLayout tableLayout;

        // The device uid alone, as sent by VideoSourceBrowseListener.
        String sParam = getIntent().getExtras().getString("param");

        // Only the device name is used; this runs outside the try, so a failed lookup is not
        // covered by the handler below.
        deviceInfo = DeviceLookup.findDevice(DeviceLookup.getDeviceList(this), sParam);
        // Read from ExploreActivity's static field rather than selectedItemData, because the
        // profile editor opens this screen too.
        videoSourceConfigurations = ExploreActivity.videoSourceConfigurations;
        setContentView(R.layout.generic);
        utility.showNavigationPath(this, " > Explore > Media > Video Source Configurations");
        ((TextView) findViewById(R.id.textViewNameModel)).setText(deviceInfo.sName);
        ((TextView) findViewById(R.id.textViewTitle)).setText("Video Source Configurations");

        tableLayout = findViewById(R.id.tableLayout);

        try {
            // Both a null response and a null list end in the single "N/A" row.
            if (videoSourceConfigurations != null && videoSourceConfigurations.getConfigurations() != null) {
                for (VideoSourceConfiguration videoSourceConfiguration : videoSourceConfigurations.getConfigurations()) {
                    // The token goes first, as in "Token: src1", and appendLabeledValue then adds
                    // the use count under its label.
                    String sDetails = utility.appendLabeledValue("Token: " + videoSourceConfiguration.getToken(), "Use Count: ", videoSourceConfiguration.getUseCount());
                    utility.addTableRow(this, tableLayout, videoSourceConfiguration.getName(), sDetails);
                }
            } else {
                utility.addTableRow(this, tableLayout, "Video Source Configurations", "N/A");
            }
        } catch (Exception ex) {
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in VideoSourceConfigurationsActivity:", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added, so the options menu is empty.
        return true;
    }
}
