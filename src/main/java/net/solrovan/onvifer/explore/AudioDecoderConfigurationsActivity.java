/*
 * Lists the audio decoder configurations of one device as table rows, one row per configuration
 * with its name as label and a detail string built from its token and use count. The device is
 * found by the identifier in the intent's "param" extra. The configurations come from the static
 * ExploreActivity.selectedItemData, which must be set before this activity starts. When the
 * response or its list is null, a single N/A row is shown instead.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.media.GetAudioDecoderConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.AudioDecoderConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class AudioDecoderConfigurationsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo deviceInfo;
        GetAudioDecoderConfigurationsResponse audioDecoderConfigurations;
        TableLayout tableLayout;

        // getExtras() is dereferenced directly, so the starting intent must carry extras; the
        // "param" value is the device identifier.
        String sParam = getIntent().getExtras().getString("param");

        // The result is read for sName below without a null check, so the identifier must match a
        // device in the stored list.
        deviceInfo = DeviceLookup.findDevice(DeviceLookup.getDeviceList(this), sParam);
        // selectedItemData must hold a GetAudioDecoderConfigurationsResponse or null. The cast
        // runs before the try block, so any other type throws out of onCreate.
        audioDecoderConfigurations = (GetAudioDecoderConfigurationsResponse) ExploreActivity.selectedItemData;
        // The layout has to be set before the findViewById calls below, since those look up views
        // inside this layout.
        setContentView(R.layout.generic);
        utility.showNavigationPath(this, " > Explore > Media > Audio Decoder Configurations");
        ((TextView) findViewById(R.id.textViewNameModel)).setText(deviceInfo.sName);
        ((TextView) findViewById(R.id.textViewTitle)).setText("Audio Decoder Configurations");

        tableLayout = findViewById(R.id.tableLayout);


        try {
            // Both the response and its list are checked, so a device that returned nothing gets
            // the N/A row instead of failing inside the loop.
            if (audioDecoderConfigurations != null && audioDecoderConfigurations.getConfigurations() != null) {

                for (AudioDecoderConfiguration audioDecoderConfiguration : audioDecoderConfigurations.getConfigurations()) {

                    // The token text is the base, and appendLabeledValue attaches the use count
                    // under the "Use Count: " label.
                    String sDetails = utility.appendLabeledValue("Token: " + audioDecoderConfiguration.getToken(), "Use Count: ", audioDecoderConfiguration.getUseCount());

                    utility.addTableRow(this, tableLayout, audioDecoderConfiguration.getName(), sDetails);
                }
            } else {
                utility.addTableRow(this, tableLayout, "Audio Decoder Configurations", "N/A");
            }
        } catch (Exception ex) {
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in VideoEncoderConfigurationsActivity:", ex);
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
