/*
 * Shows one navigation button per audio encoder configuration of a device, each opening
 * AudioEncoderConfigurationActivity for that configuration. The device identifier comes from the
 * "param" extra. The configuration list comes from the static
 * ExploreActivity.audioEncoderConfigurations, which must be filled before this activity starts. A
 * null response or null list adds a single N/A row to the table instead of buttons.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetAudioEncoderConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.AudioEncoderConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class AudioEncoderConfigurationsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetAudioEncoderConfigurationsResponse audioEncoderConfigurations;
        LinearLayout linearLayout;
        TableLayout tableLayout;

        String sParam = getIntent().getExtras().getString("param");

        DeviceInfo deviceInfo = DeviceLookup.findDevice(DeviceLookup.getDeviceList(this), sParam);
        // Read from a shared static rather than from the intent, so it holds whatever
        // ExploreActivity last stored there.
        audioEncoderConfigurations = ExploreActivity.audioEncoderConfigurations;
        setContentView(R.layout.generic);
        utility.showNavigationPath(this, " > Explore > Media > Audio Encoder Configurations");
        ((TextView) findViewById(R.id.textViewNameModel)).setText(deviceInfo.sName);
        ((TextView) findViewById(R.id.textViewTitle)).setText("Audio Encoder Configurations");

        // Buttons go into the linear layout while the N/A fallback goes into the table layout, so
        // both views are looked up.
        linearLayout = findViewById(R.id.linearLayout);
        tableLayout = findViewById(R.id.tableLayout);

        try {
            if (audioEncoderConfigurations != null && audioEncoderConfigurations.getConfigurations() != null) {
                for (AudioEncoderConfiguration audioEncoderConfiguration : audioEncoderConfigurations.getConfigurations()) {

                    // The button parameter joins the device identifier and the token with a comma,
                    // e.g. "cam1" and "enc0" give "cam1,enc0"; the button label is the
                    // configuration name.
                    utility.addNavigationButton(this, sParam + "," + audioEncoderConfiguration.getToken(), audioEncoderConfiguration.getName(), linearLayout, AudioEncoderConfigurationActivity.class);
                }
            } else {
                utility.addTableRow(this, tableLayout, "Audio Encoder Configurations", "N/A");
            }

        } catch (Exception ex) {
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in AudioEncoderConfigurationsActivity:", ex);
        }
    }
    
}
