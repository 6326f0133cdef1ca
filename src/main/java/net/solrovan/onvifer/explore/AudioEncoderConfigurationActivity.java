/*
 * Shows the name, token and use count of one audio encoder configuration. The intent's "param"
 * names the device and the token. The configuration is looked up by that token in
 * ExploreActivity.audioEncoderConfigurations, which must be filled before this screen starts. A
 * param without exactly two parts shows an error and closes the screen.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetAudioEncoderConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.AudioEncoderConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class AudioEncoderConfigurationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceInfo deviceInfo;
        // "param" has the form "<device key>,<configuration token>".
        String sParam = getIntent().getExtras().getString("param");
        // A uid or token that itself contains a comma gives more than two parts and ends in the
        // error branch.
        String[] sParameters = sParam.split(",");
        if (sParameters.length != 2) {
            utility.showMessage(this, "Error: no profile token");
            utility.logMessage(this, "Error in ProfileActivityonCreate: no token");
            finish();
        } else {
            String sDeviceUID = sParameters[0];
            String sToken = sParameters[1];
            deviceInfo = DeviceLookup.findDevice(DeviceLookup.getDeviceList(this), sDeviceUID);
            // Taken from a static field shared with ExploreActivity, not from the intent.
            GetAudioEncoderConfigurationsResponse audioEncoderConfigurations = ExploreActivity.audioEncoderConfigurations;
            setContentView(R.layout.generic);

            TableLayout tableLayout = findViewById(R.id.tableLayout);

            ((TextView) findViewById(R.id.textViewNameModel)).setText(deviceInfo.sName);
            AudioEncoderConfiguration audioEncoderConfiguration = null;
            // Linear search by token; the first match wins, so of duplicate tokens only the first
            // is shown.
            for (AudioEncoderConfiguration c : audioEncoderConfigurations.getConfigurations()) {
                if (sToken.equals(c.getToken())) {
                    audioEncoderConfiguration = c;
                    break;
                }
            }
            // An unknown token leaves the screen with only the device name, with no title and no
            // rows.
            if (audioEncoderConfiguration != null) {
                utility.showNavigationPath(this, " > Explore > Media > Audio Encoder Configurations > " + audioEncoderConfiguration.getName());
                ((TextView) findViewById(R.id.textViewTitle)).setText("Audio Encoder Configurations > " + audioEncoderConfiguration.getName());

                utility.addTableRow(this, tableLayout, "Name", audioEncoderConfiguration.getName());
                utility.addTableRow(this, tableLayout, "Token", audioEncoderConfiguration.getToken());
                utility.addTableRow(this, tableLayout, "Use Count", audioEncoderConfiguration.getUseCount());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added; returning true still lets the empty menu be shown.
        return true;
    }
}
