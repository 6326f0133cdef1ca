/*
 * Lists the device's video sources, one row per source with its frame rate and, when present, its
 * resolution. The "param" extra is a device uid, used only for the displayed name. The sources
 * come from ExploreActivity.selectedItemData, which the explore screen must have set to a
 * GetVideoSourcesResponse before opening this screen. A missing response or list gives a single
 * "N/A" row, and errors while building rows are shown and logged.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetVideoSourcesResponse;
import net.solrovan.android.ONVIF.ver10.schema.VideoSource;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class VideoSourcesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetVideoSourcesResponse videoSources;
        TableLayout tableLayout;

        // Here the layout is set before the parameter is read, so the navigation path is drawn
        // before any lookups.
        setContentView(R.layout.generic);
        utility.showNavigationPath(this, " > Explore > Media > Video Sources");

        String sParam = getIntent().getExtras().getString("param");
        DeviceInfo deviceInfo = DeviceLookup.findDevice(DeviceLookup.getDeviceList(this), sParam);
        // This cast is outside the try, so selectedItemData must hold a GetVideoSourcesResponse at
        // this point.
        videoSources = (GetVideoSourcesResponse) ExploreActivity.selectedItemData;
        ((TextView) findViewById(R.id.textViewNameModel)).setText(deviceInfo.sName);
        ((TextView) findViewById(R.id.textViewTitle)).setText("Video Sources");

        tableLayout = findViewById(R.id.tableLayout);

        try {
            if (videoSources != null && videoSources.getVideoSources() != null) {
                for (VideoSource videoSource : videoSources.getVideoSources()) {
                    // Sources have no name, so the token labels each row.
                    String sDetails = "Framerate: " + videoSource.getFramerate();
                    // Resolution is optional; with one present, the detail reads "Framerate: "
                    // plus the value, then ", Resolution: 1920x1080".
                    if (videoSource.getResolution() != null)
                        sDetails += ", Resolution: " + videoSource.getResolution().getWidth() + "x" + videoSource.getResolution().getHeight();
                    utility.addTableRow(this, tableLayout, videoSource.getToken(), sDetails);
                }
            } else {
                utility.addTableRow(this, tableLayout, "Video Source", "N/A");
            }
        } catch (Exception ex) {
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in VideoSourcesActivity:", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
