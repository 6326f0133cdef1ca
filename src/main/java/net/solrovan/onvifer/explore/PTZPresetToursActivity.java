/*
 * Opens the preset-tour screen for one media profile: it splits the "param" extra into a device
 * UID and a profile token, fills the header with the device name, model and token, then shows a
 * spinner dialog. It hands the device, token and dialog to PresetTourLoadTask.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class PTZPresetToursActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String sParam = extras.getString("param");
        String[] sParameters = sParam.split(",");
        // Only a value with exactly one comma passes; "abc" or "a,b,c" leaves the activity with no
        // content view.
        if (sParameters.length == 2) {
            String sDeviceUID = sParameters[0];
            String profileToken = sParameters[1];
            // The device must be found, since its sName and di fields are read without a null
            // check.
            ONVIFDevice device = DeviceLookup.findDevice(this, sDeviceUID);
            setContentView(R.layout.generic);
            utility.showNavigationPath(this, " > Explore > Media > Profiles > Profile > PTZ Preset Tours");
            TableLayout tl = findViewById(R.id.tableLayout);
            ((TextView) (findViewById(R.id.textViewNameModel))).setText((device.sName + "(" + device.di.getModel() + ")"));
            ((TextView) (findViewById(R.id.textViewTitle))).setText("Profile: " + profileToken);
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // The open dialog is handed to the task, and nothing in this method dismisses it.
            new PresetTourLoadTask(this, device, profileToken, progressDialog).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
