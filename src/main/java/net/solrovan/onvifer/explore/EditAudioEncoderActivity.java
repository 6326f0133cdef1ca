/*
 * Opens the edit screen for one audio encoder configuration, chosen by a "param" extra of the form
 * "device,configuration". It looks up the device and the named configuration in the device's
 * stored audio encoder list, and fills in the token, use count and name. It then starts
 * AudioEncoderTask against the resolved media service address while a spinner dialog is showing.
 * If the param does not split into exactly two parts, the layout stays unfilled; if the
 * configuration is not found, only the device header is set.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.schema.AudioEncoderConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class EditAudioEncoderActivity extends Activity {
    /**
     * Assigned in onCreate from the device's configuration list, and null when that lookup fails.
     * As a field rather than a local, it stays reachable outside onCreate.
     */
    AudioEncoderConfiguration audioEncoderConfiguration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_audio_encoder);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String selectedDeviceAndConfiguration = extras.getString("param");
        // Setup needs exactly two parts. A comma inside either name gives more parts and skips
        // everything below: "cam1,main,alt" splits into three.
        String[] params = selectedDeviceAndConfiguration.split(",");
        if (params.length == 2) {
            String selectedDevice = params[0];
            String selectedConfiguration = params[1];
            ONVIFDevice device = DeviceLookup.getONVIFDevice(this, selectedDevice);
            TextView textViewDeviceName = (TextView) findViewById(R.id.textViewNameModel);
            textViewDeviceName.setText(device.sName + "(" + device.di.getModel() + ")");

            // Searches the device's stored audio encoder configurations for the one identified by
            // the second part of the param.
            audioEncoderConfiguration = DeviceLookup.findAudioEncoderConfiguration(
                    selectedConfiguration,
                    device.listAudioEncoderConfigurations);
            // When the lookup returns null, nothing below runs: no navigation log, no field values
            // and no task.
            if (audioEncoderConfiguration != null) {
                utility.logNavigation(this, " > Edit Audio Encoder Configurations ");
                TextView textViewToken = (TextView) findViewById(R.id.textViewToken);
                textViewToken.setText("Token:" + audioEncoderConfiguration.getToken());

                TextView textViewUseCount = (TextView) findViewById(R.id.textViewUseCount);
                textViewUseCount.setText("Use Count: " + audioEncoderConfiguration.getUseCount());
                EditText editTextName = (EditText) findViewById(R.id.editTextName);
                editTextName.setText(audioEncoderConfiguration.getName());
                String sMediaServiceXAddr = device.getMediaServiceXAddr();
                // getLocalXAddr receives the device's own address together with the advertised
                // media service address. The task is given its result, not the advertised address.
                String sMediaServiceXAddrLocal
                        = DeviceLookup.getLocalXAddr(device.sAddress, sMediaServiceXAddr);

                // The dialog is handed to the task, and nothing in this class dismisses it.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The dialog is shown before the task starts, so it is already visible while the
                // task runs.
                progressDialog.show();
                // The task receives this activity, the device, the resolved service address and
                // the dialog.
                AudioEncoderTask audioEncoderTask = new AudioEncoderTask(this,device,sMediaServiceXAddrLocal,progressDialog);
                audioEncoderTask.execute();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the edit_audio_encoder menu resource into the options menu.
        getMenuInflater().inflate(R.menu.edit_audio_encoder, menu);
        return true;
    }

}
