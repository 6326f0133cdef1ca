/*
 * Edit screen for one media profile, chosen by a "param" extra of the form "device,profile".
 * onCreate fills one spinner per configuration kind (video source, video encoder, audio source,
 * audio encoder) with the names of the device's configurations and preselects the name the profile
 * currently uses. It also attaches browse, edit and selection listeners that receive the device,
 * the profile and, for selections, the adapter. The audio spinners gain a "None" entry, and the
 * whole audio block is hidden when the device has no audio source list. onResume restarts the
 * activity on every return, so the spinners are rebuilt from the device's current data.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.schema.AudioEncoderConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.AudioSourceConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoderConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.VideoSourceConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class EditProfileActivity extends Activity {
    /**
     * Separates the launch resume from later ones. It starts true and is cleared by the first
     * onResume.
     */
    boolean firstResume = true;
    /**
     * These hold the names of the configurations the profile used when the screen was built. The
     * two audio names hold "None" when the profile has no such configuration.
     */
    String videoSourceConfigurationName;
    String videoEncoderConfigurationName;
    String audioSourceConfigurationName;
    String audioEncoderConfigurationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String selectedDeviceAndProfile = extras.getString("param");
        // Only an exact two-part "device,profile" string fills the screen. Any other split leaves
        // the layout as inflated, with no header.
        String[] params = selectedDeviceAndProfile.split(",");
        if (params.length == 2) {
            String selectedDevice = params[0];
            String selectedProfile = params[1];
            ONVIFDevice device = DeviceLookup.getONVIFDevice(this, selectedDevice);
            utility.logNavigation(this, " > Edit Profile");
            TextView textViewDeviceName = (TextView) findViewById(R.id.textViewNameModel);
            textViewDeviceName.setText(device.sName + "(" + device.di.getModel() + ")");
            // When no profile matches, only the device header is set.
            final Profile profile = DeviceLookup.findProfile(
                    selectedProfile,
                    device.listProfiles);
            if (profile != null) {
                TextView textViewProfileName = (TextView) findViewById(R.id.textViewProfileName);
                textViewProfileName.setText("Profiel:" + profile.getName());

                // Both the device list and the profile's own video source configuration must be
                // non-null. Otherwise the spinner stays empty and its browse button gets no
                // listener here.
                if (device.listVideoSourceConfigurations != null && profile.getVideoSourceConfiguration() !=null) {
                    ImageButton imageButtonBrowseVideoSourceConfigurations = (ImageButton)
                            findViewById(R.id.imageButtonBrowseVideoSourceConfigurations);
                    imageButtonBrowseVideoSourceConfigurations.setOnClickListener(
                            new VideoSourceBrowseListener(this, device));
                    List<String> listVideoSourceConfigurations = new ArrayList<String>();

                    // Names are added in device-list order, so a spinner position is also an index
                    // into device.listVideoSourceConfigurations.
                    for (VideoSourceConfiguration s : device.listVideoSourceConfigurations) {
                        listVideoSourceConfigurations.add(
                                s.getName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_dropdown_item,
                            listVideoSourceConfigurations);
                    Spinner spinnerVideoSourceConfigurations = (Spinner) findViewById(R.id.spinnerVideoSourceConfigurations);
                    spinnerVideoSourceConfigurations.setAdapter(adapter);
                    videoSourceConfigurationName = profile.getVideoSourceConfiguration().getName();
                    // getPosition returns the first index whose entry equals the name, so with
                    // duplicate names the first configuration is preselected. A name that is not
                    // in the list gives -1.
                    spinnerVideoSourceConfigurations.setSelection(adapter.getPosition(videoSourceConfigurationName));

                    // The listener is given the adapter so it can map a chosen position back to a
                    // configuration name.
                    spinnerVideoSourceConfigurations.setOnItemSelectedListener(new VideoSourceSelectionListener(this, adapter, device, profile));
                }

                //Video Encoder stuff
                if (device.listVideoEncoderConfigurations != null && profile.getVideoEncoderConfiguration() != null) {
                    ImageButton imageButtonBrowseVideoEncoderConfigurations = (ImageButton) findViewById(R.id.imageButtonBrowseVideoEncoderConfigurations);
                    imageButtonBrowseVideoEncoderConfigurations.setOnClickListener(new VideoEncoderBrowseListener(this, device));

                    ImageButton imageButtonEditVideoEncoderConfiguration = (ImageButton) findViewById(R.id.imageButtonEditVideoEncoderConfiguration);
                    // The video encoder section also has an edit button, wired to the profile,
                    // next to the browse button.
                    imageButtonEditVideoEncoderConfiguration.setOnClickListener(new VideoEncoderEditListener(this, device, profile));

                    List<String> listVideoEncoderConfiguration = new ArrayList<String>();
                    for (VideoEncoderConfiguration v : device.listVideoEncoderConfigurations) {
                        listVideoEncoderConfiguration.add(v.getName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_dropdown_item,
                            listVideoEncoderConfiguration);
                    Spinner spinnerVideoEncoderConfigurations = (Spinner) findViewById(R.id.spinnerVideoEncoderConfigurations);
                    spinnerVideoEncoderConfigurations.setAdapter(adapter);
                    videoEncoderConfigurationName = profile.getVideoEncoderConfiguration().getName();
                    spinnerVideoEncoderConfigurations.setSelection(adapter.getPosition(videoEncoderConfigurationName));
                    spinnerVideoEncoderConfigurations.setOnItemSelectedListener(new VideoEncoderSelectionListener(this, adapter, device, profile));
                }

                //Audio
                if (device.listAudioSourceConfigurations != null) {

                    // The audio source block runs only when the device has an audio source list,
                    // whether or not the profile uses one.
                    ImageButton imageButtonBrowseAudioSourceConfigurations = (ImageButton) findViewById(R.id.imageButtonBrowseAudioSourceConfigurations);
                    imageButtonBrowseAudioSourceConfigurations.setOnClickListener(new AudioSourceBrowseListener(this, device));

                    List<String> listAudioSourceConfigurations = new ArrayList<String>();
                    for (AudioSourceConfiguration c : device.listAudioSourceConfigurations) {
                        listAudioSourceConfigurations.add(c.getName());
                    }
                    listAudioSourceConfigurations.add("None"); //Audio source configuration is optional in profile
                    // With n device configurations, "None" sits at index n, after every real name.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_dropdown_item,
                            listAudioSourceConfigurations);
                    Spinner spinnerAudioSourceConfigurations = (Spinner) findViewById(R.id.spinnerAudioSourceConfigurations);
                    spinnerAudioSourceConfigurations.setAdapter(adapter);
                    // A profile without an audio source preselects the appended "None" entry.
                    if (profile.getAudioSourceConfiguration() == null) {
                        audioSourceConfigurationName = "None";
                    } else {
                        audioSourceConfigurationName = profile.getAudioSourceConfiguration().getName();
                    }
                    spinnerAudioSourceConfigurations.setSelection(adapter.getPosition(audioSourceConfigurationName));
                    // Unlike the video listeners, this listener also receives its own spinner.
                    spinnerAudioSourceConfigurations.setOnItemSelectedListener(new AudioSourceSelectionListener(this, adapter, device, spinnerAudioSourceConfigurations, profile));
                    //Audio Encoder stuff
                    if (device.listAudioEncoderConfigurations != null) {
                        // The audio encoder section is built only inside the audio source branch.
                        // It therefore needs the device to have audio sources as well as audio
                        // encoders.
                        ImageButton imageButtonBrowseAudioEncoderConfigurations = (ImageButton) findViewById(R.id.imageButtonBrowseAudioEncoderConfigurations);
                        imageButtonBrowseAudioEncoderConfigurations.setOnClickListener(new AudioEncoderBrowseListener(this, device));
                        ImageButton imageButtonEditAudioEncoderConfiguration = (ImageButton) findViewById(R.id.imageButtonEditAudioEncoderConfiguration);
                        imageButtonEditAudioEncoderConfiguration.setOnClickListener(new AudioEncoderEditListener(this, device, profile));

                        List<String> listAudioEncoderConfigurations = new ArrayList<String>();
                        for (AudioEncoderConfiguration a : device.listAudioEncoderConfigurations) {
                            listAudioEncoderConfigurations.add(a.getName());
                        }
                        // As with audio sources, "None" is appended last, so it follows every real
                        // encoder name.
                        listAudioEncoderConfigurations.add("None");
                        ArrayAdapter<String> adapterAudioEncoderConfigurations = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_dropdown_item,
                                listAudioEncoderConfigurations);
                        Spinner spinnerAudioEncoderConfigurations = (Spinner) findViewById(R.id.spinnerAudioEncoderConfigurations);
                        spinnerAudioEncoderConfigurations.setAdapter(adapterAudioEncoderConfigurations);
                        if (profile.getAudioEncoderConfiguration() == null) {
                            audioEncoderConfigurationName = "None";
                        } else {
                            audioEncoderConfigurationName = profile.getAudioEncoderConfiguration().getName();
                        }
                        spinnerAudioEncoderConfigurations.setSelection(adapterAudioEncoderConfigurations.getPosition(audioEncoderConfigurationName));
                        // The audio encoder listener is given the audio source spinner, not the
                        // encoder spinner it is attached to.
                        spinnerAudioEncoderConfigurations.setOnItemSelectedListener(new AudioEncoderSelectionListener(this, adapterAudioEncoderConfigurations, device, spinnerAudioSourceConfigurations, profile));
                    }
                } else { //No audio source configurations: hide the whole audio section
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutAudio);
                    linearLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        //Every resume after the first one restarts the activity so the profile info is refreshed
        if (firstResume)
            firstResume = false;
        else {
            // Reusing getIntent() keeps the same "param", so the new instance reopens the same
            // device and profile. finish() runs first so the old instance leaves the back stack
            // instead of staying under the new one.
            Intent intent = this.getIntent();
            finish();
            startActivity(intent);
        }
        // super.onResume runs on both paths, including the instance that is finishing. Activity
        // requires this call.
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the edit_profile menu resource into the options menu.
        getMenuInflater().inflate(R.menu.edit_profile, menu);
        return true;
    }
}
