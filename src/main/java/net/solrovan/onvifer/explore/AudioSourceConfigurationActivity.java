/*
 * Shows the details of one audio source configuration as table rows: its name, token and use
 * count. The "param" extra carries a device identifier and a configuration token joined by a
 * comma, as AudioSourceConfigurationsActivity builds it. The token is looked up in the static
 * ExploreActivity.audioSourceConfigurations list. A parameter that does not split into exactly two
 * parts shows an error and closes the activity.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetAudioSourceConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.AudioSourceConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class AudioSourceConfigurationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceInfo deviceInfo;
        String sParam = getIntent().getExtras().getString("param");
        // For example "cam1,src0" gives device "cam1" and token "src0", while "cam1" or
        // "cam1,src0,x" give a length other than 2; split drops trailing empty parts, so "cam1,"
        // also has length 1 and fails.
        String[] sParameters = sParam.split(",");
        if (sParameters.length != 2) {
            utility.showMessage(this, "Error: no profile token");
            utility.logMessage(this, "Error in ProfileActivityonCreate: no token");
            // finish() does not leave onCreate, so it is the else branch that keeps the rest of
            // the setup from running.
            finish();
        } else {
            String sDeviceUID = sParameters[0];
            String sToken = sParameters[1];
            deviceInfo = DeviceLookup.findDevice(DeviceLookup.getDeviceList(this), sDeviceUID);
            GetAudioSourceConfigurationsResponse audioSourceConfigurations = ExploreActivity.audioSourceConfigurations;
            setContentView(R.layout.generic);

            TableLayout tableLayout = findViewById(R.id.tableLayout);

            ((TextView) findViewById(R.id.textViewNameModel)).setText(deviceInfo.sName);
            // getConfigurations() is called on the shared response without a null check, so it
            // must be set here; a token with no match returns null, and then only the device name
            // is filled in.
            AudioSourceConfiguration audioSourceConfiguration = DeviceLookup.findConfiguration(sToken, audioSourceConfigurations.getConfigurations());
            if (audioSourceConfiguration != null) {
                utility.showNavigationPath(this," > Explore > Media > Audio Source Configurations > " + audioSourceConfiguration.getName());
                ((TextView) findViewById(R.id.textViewTitle)).setText("Audio Source Configurations > " + audioSourceConfiguration.getName());

                utility.addTableRow(this, tableLayout, "Name", audioSourceConfiguration.getName());
                utility.addTableRow(this, tableLayout,"Token", audioSourceConfiguration.getToken());
                utility.addTableRow(this, tableLayout, "Use Count", audioSourceConfiguration.getUseCount());
            }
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
