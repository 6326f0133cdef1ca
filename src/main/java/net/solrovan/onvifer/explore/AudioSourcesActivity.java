/*
 * Lists a device's audio sources as table rows, with each source's token as the label and its
 * channel count as the value. The device comes from the "param" extra and the sources from the
 * static ExploreActivity.selectedItemData. A null response or null source list produces a single
 * N/A row.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetAudioSourcesResponse;
import net.solrovan.android.ONVIF.ver10.schema.AudioSource;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class AudioSourcesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetAudioSourcesResponse audioSources;
        TableLayout tableLayout;

        // Here the layout and navigation path are set before the device lookup; what matters is
        // only that setContentView runs before any findViewById.
        setContentView(R.layout.generic);
        utility.showNavigationPath(this, " > Explore > Media > Audio Sources");

        String sParam = getIntent().getExtras().getString("param");
        // The device is used for sName without a null check, so "param" must name a known device.
        DeviceInfo deviceInfo = DeviceLookup.findDevice(DeviceLookup.getDeviceList(this), sParam);
        // selectedItemData must hold a GetAudioSourcesResponse or null. The cast sits outside
        // the try block, so any other type throws out of onCreate.
        audioSources = (GetAudioSourcesResponse) ExploreActivity.selectedItemData;
        ((TextView) findViewById(R.id.textViewNameModel)).setText(deviceInfo.sName);
        ((TextView) findViewById(R.id.textViewTitle)).setText("Audio Sources");

        tableLayout = findViewById(R.id.tableLayout);


        try {
            // Both checks are needed so that an empty reply shows N/A instead of failing in the
            // loop.
            if (audioSources != null && audioSources.getAudioSources() != null) {

                for (AudioSource audioSource : audioSources.getAudioSources()) {

                    // For example, a source with token "as0" and 2 channels adds the row "as0"
                    // with the value "Channels: 2".
                    utility.addTableRow(this, tableLayout, audioSource.getToken(), "Channels: " + audioSource.getChannels());

                }
            } else {
                utility.addTableRow(this, tableLayout, "Audio Source", "N/A");
            }
        } catch (Exception ex) {
            // Rows already added stay in the table; the error is shown and logged.
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in AudioSourcesActivity:", ex);
        }
    }

    /**
     * Adds no items to the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }
}
