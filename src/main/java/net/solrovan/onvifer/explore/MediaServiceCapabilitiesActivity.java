/*
 * Builds the media service capabilities screen. onCreate looks up the device named by the "param"
 * extra to fill the header. It then adds one button for each capability group present in the
 * stored response, and each button opens a detail activity that reads that same response. When the
 * response or its capabilities are absent, the screen shows a single N/A row instead.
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
import net.solrovan.android.ONVIF.ver10.media.GetServiceCapabilitiesResponse;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Lists buttons for the media service's profile and streaming capabilities. The data comes from
 * the response ExploreActivity left in selectedItemData; the device is not queried again.
 */
public class MediaServiceCapabilitiesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic);
        utility.setScreenPath(this, " > Explore > Media > Service Capabilities");
        Intent callerIntent;
        Bundle packageFromCaller;
        String sParameter;
        callerIntent = getIntent();
        packageFromCaller = callerIntent.getExtras();
        // The "param" extra is the device UID. It is forwarded unchanged to both detail
        // activities, which look the device up again with it.
        sParameter = packageFromCaller.getString("param");
        DeviceInfo di = DeviceLookup.findDeviceInfo(DeviceLookup.loadDeviceList(this), sParameter);
        LinearLayout linearLayoutMain;
        // The cast requires selectedItemData to hold a media GetServiceCapabilitiesResponse. Any
        // other type throws ClassCastException outside the try.
        GetServiceCapabilitiesResponse capabilities = (GetServiceCapabilitiesResponse) ExploreActivity.selectedItemData;
        TextView t = (TextView) findViewById(R.id.textViewNameModel);
        t.setText(di.sName);
        t = (TextView) findViewById(R.id.textViewTitle);
        t.setText("Media Service Capabilities");
        linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayout);
        try {
            if (capabilities != null && capabilities.getCapabilities() != null) {
                // A button is added only for a non-null group, so
                // MediaStreamingCapabilitiesActivity can expect getStreamingCapabilities() to be
                // non-null when it is opened from here.
                if (capabilities.getCapabilities().getProfileCapabilities() != null)
                    utility.addActivityButton(this, sParameter, "Media Profile Capabilities", linearLayoutMain, MediaProfileCapabilitiesActivity.class);
                if (capabilities.getCapabilities().getStreamingCapabilities() != null)
                    utility.addActivityButton(this, sParameter, "Media Streaming Capabilities", linearLayoutMain, MediaStreamingCapabilitiesActivity.class);
            } else {
                // The N/A row goes into the table part of the generic layout, while the buttons go
                // into its linear layout.
                TableLayout tl = (TableLayout) findViewById(R.id.tableLayout);
                utility.addTableRow(this, tl, "Media Service Capabilities", "N/A");
            }
        } catch (Exception ex) {
            // Errors raised while adding the buttons are shown to the user and logged, and the
            // header set above stays on screen.
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in MediaServiceCapabilitiesActivity:", ex);
        }
    }

    /**
     * No menu items are added here, but returning true still lets the options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
