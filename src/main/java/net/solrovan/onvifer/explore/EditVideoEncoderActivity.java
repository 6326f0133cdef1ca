/*
 * Opens the edit screen for one video encoder configuration, chosen by a "param" extra of the form
 * "device,configuration". It finds the device and the named configuration in the device's stored
 * video encoder list, and fills in the token, use count and name. It then starts VideoEncoderTask
 * against the resolved media service address while a spinner dialog is showing. A missing
 * configuration produces a message, and a param that does not split into exactly two parts leaves
 * the screen unfilled.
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
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoderConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class EditVideoEncoderActivity extends Activity {
    /**
     * Assigned in onCreate from the device's video encoder list, and null when the lookup finds
     * nothing. As a field, it stays reachable outside onCreate.
     */
    VideoEncoderConfiguration videoEncoderConfiguration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video_encoder);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String selectedDeviceAndConfiguration = extras.getString("param");
        // Exactly two parts are required. A comma inside the device or configuration name produces
        // more parts and skips all setup, including the header.
        String[] params = selectedDeviceAndConfiguration.split(",");
        if (params.length == 2) {
            String selectedDevice = params[0];
            String selectedConfiguration = params[1];
            ONVIFDevice device = DeviceLookup.getONVIFDevice(this, selectedDevice);
            TextView textViewDeviceName = (TextView) findViewById(R.id.textViewNameModel);
            textViewDeviceName.setText(device.sName + "(" + device.di.getModel() + ")");
            // Searches the device's stored video encoder configurations for the one identified by
            // the second part of the param.
            videoEncoderConfiguration = DeviceLookup.findVideoEncoderConfiguration(
                    selectedConfiguration,
                    device.listVideoEncoderConfigurations);
            if (videoEncoderConfiguration != null) {
                utility.logNavigation(this, " > Edit Video Encoder Configurations ");
                TextView textViewToken = (TextView) findViewById(R.id.textViewToken);
                textViewToken.setText("Token:" +videoEncoderConfiguration.getToken());

                TextView textViewUseCount = (TextView) findViewById(R.id.textViewUseCount);
                textViewUseCount.setText("Use Count: " + videoEncoderConfiguration.getUseCount());
                EditText editTextName = (EditText) findViewById(R.id.editTextName);
                editTextName.setText(videoEncoderConfiguration.getName());
                String sMediaServiceXAddr = device.getMediaServiceXAddr();
                // The task is given the address returned by getLocalXAddr, computed from the
                // device's own address and the advertised media service address.
                String sMediaServiceXAddrLocal
                        = DeviceLookup.getLocalXAddr(device.sAddress, sMediaServiceXAddr);

                // The dialog is handed to the task, and nothing in this class dismisses it.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The dialog is shown before the task starts, so it is visible for as long as the
                // task runs.
                progressDialog.show();
                // The task receives this activity, the device, the resolved address and the
                // dialog.
                VideoEncoderTask videoEncoderTask = new VideoEncoderTask(this,device,sMediaServiceXAddrLocal,progressDialog);
                videoEncoderTask.execute();

            } else{
                // In this case the token, use count and name fields keep their layout defaults,
                // and no task is started.
                utility.showMessage(this, "Strange. Onvifer is unable to find the video encoder configuration from the configuration list.");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the edit_video_encoder menu resource into the options menu.
        getMenuInflater().inflate(R.menu.edit_video_encoder, menu);
        return true;
    }

}
