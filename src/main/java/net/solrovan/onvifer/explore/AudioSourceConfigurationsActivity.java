/*
 * Shows one navigation button per audio source configuration of a device, each opening
 * AudioSourceConfigurationActivity for that configuration. The device identifier comes from the
 * "param" extra. The configurations come from the static
 * ExploreActivity.audioSourceConfigurations, the same field the detail screen reads to resolve the
 * token. A null response or null list adds a single N/A row to the table instead of buttons.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetAudioSourceConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.AudioSourceConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class AudioSourceConfigurationsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetAudioSourceConfigurationsResponse audioSourceConfigurations;
        LinearLayout linearLayout;
        TableLayout tableLayout;

        String sParam = getIntent().getExtras().getString("param");

        DeviceInfo deviceInfo = DeviceLookup.findDevice(DeviceLookup.getDeviceList(this), sParam);
        // Read from the shared static, so this screen and the detail screen it opens work on the
        // same response object.
        audioSourceConfigurations = ExploreActivity.audioSourceConfigurations;
        setContentView(R.layout.generic);
        utility.showNavigationPath(this," > Explore > Media > Audio Source Configurations");
        ((TextView) findViewById(R.id.textViewNameModel)).setText(deviceInfo.sName);
        ((TextView) findViewById(R.id.textViewTitle)).setText("Audio Source Configurations");

        linearLayout = findViewById(R.id.linearLayout);
        // The table layout is only used for the N/A fallback; buttons go into the linear layout.
        tableLayout = findViewById(R.id.tableLayout);

        try {
            if (audioSourceConfigurations != null && audioSourceConfigurations.getConfigurations() != null) {

                // Each parameter, e.g. "cam1,src0", is split back on the comma by
                // AudioSourceConfigurationActivity and must give exactly two parts, so a comma
                // inside sParam or the token makes that screen show its error and close.
                for (AudioSourceConfiguration audioSourceConfiguration : audioSourceConfigurations.getConfigurations()) {
                    // Two tokens are passed on: sParam and the configuration token
                    utility.addNavigationButton(this,sParam + "," + audioSourceConfiguration.getToken(),audioSourceConfiguration.getName(),linearLayout, AudioSourceConfigurationActivity.class);

                }
            } else {
                utility.addTableRow(this, tableLayout, "Audio Source Configurations", "N/A");
            }
        } catch (Exception ex) {
            // Buttons added before an exception stay; the error is shown and logged.
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in AudioSourceConfigurationsActivity:", ex);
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
