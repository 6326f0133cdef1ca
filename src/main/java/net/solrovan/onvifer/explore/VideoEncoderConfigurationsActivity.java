/*
 * Lists the device's video encoder configurations as a table, one row per configuration with its
 * token and use count. The "param" extra is only a device uid, used to find the device's display
 * name. The configurations come from ExploreActivity's static field, so they must have been
 * fetched and stored there before this screen opens. An absent response or list gives a single
 * "N/A" row. Errors while building rows are shown and logged instead of closing the screen.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetVideoEncoderConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoderConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class VideoEncoderConfigurationsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo deviceInfo;
        GetVideoEncoderConfigurationsResponse videoEncoderConfigurations;
        TableLayout tableLayout;

        // Holds the bare device uid, as sent by VideoEncoderBrowseListener and the explore list.
        String sParam = getIntent().getExtras().getString("param");

        // deviceInfo is used only for its name, and that line runs before the try, so a failed
        // lookup is not caught by the handler below.
        deviceInfo = DeviceLookup.findDevice(DeviceLookup.getDeviceList(this), sParam);
        // Read from ExploreActivity's static field rather than selectedItemData, because the
        // profile editor opens this screen too.
        videoEncoderConfigurations = ExploreActivity.videoEncoderConfigurations;
        setContentView(R.layout.generic);
        utility.showNavigationPath(this, " > Explore > Media > Video Encoder Configurations");
        ((TextView) findViewById(R.id.textViewNameModel)).setText(deviceInfo.sName);
        ((TextView) findViewById(R.id.textViewTitle)).setText("Video Encoder Configurations");

        tableLayout = findViewById(R.id.tableLayout);

        try {
            // A missing response and a response with no list are treated alike: one "N/A" row.
            if (videoEncoderConfigurations != null && videoEncoderConfigurations.getConfigurations() != null) {
                for (VideoEncoderConfiguration videoEncoderConfiguration : videoEncoderConfigurations.getConfigurations()) {
                    // Each row's detail text starts with the token, for example "Token: enc1", and
                    // appendLabeledValue adds the "Use Count: " label and value.
                    String sDetails = utility.appendLabeledValue("Token: " + videoEncoderConfiguration.getToken(), "Use Count: ", videoEncoderConfiguration.getUseCount());
                    utility.addTableRow(this, tableLayout, videoEncoderConfiguration.getName(), sDetails);
                }
            } else {
                utility.addTableRow(this, tableLayout, "Video Encoder Configurations", "N/A");
            }
        } catch (Exception ex) {
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in VideoEncoderConfigurationsActivity:", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu stays empty.
        return true;
    }
}
