/*
 * Opens the preset screen for one media profile. It parses "deviceUID,profileToken" from the
 * "param" extra, fills the header, shows a spinner dialog, and then passes the device, token and
 * dialog to PresetLoadTask.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class PTZPresetsActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String sParam = extras.getString("param");
        String[] sParameters = sParam.split(",");
        // Any other split length, such as a token that itself contains a comma, skips all setup
        // and leaves a blank activity.
        if (sParameters.length == 2) {
            String sDeviceUID = sParameters[0];
            String sProfileToken = sParameters[1];
            // A missing device would fail at the header line, because device.sName and device.di
            // are read unchecked.
            ONVIFDevice device = DeviceLookup.findDevice(this, sDeviceUID);
            setContentView(R.layout.generic);
            utility.showNavigationPath(this, " > Explore > Media > Profiles > Profile > PTZ Presets");
            ((TextView) (findViewById(R.id.textViewNameModel))).setText((device.sName + "(" + device.di.getModel() + ")"));
            ((TextView) (findViewById(R.id.textViewTitle))).setText("Profile: " + sProfileToken);
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Ownership of the shown dialog passes to the task; this activity never dismisses it.
            new PresetLoadTask(this, device, sProfileToken, progressDialog).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
