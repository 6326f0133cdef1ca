/*
 * Displays one media profile of a saved ONVIF device and links to the screens that act on it.
 * onCreate only splits the "param" extra into deviceUid and profileToken and sets the layout.
 * onResume does all the building: it clears the table and button area, looks the device up by uid,
 * finds the profile by token, and fills in rows and buttons. The device is looked up again on
 * every resume, so the screen is not built from a profile object kept between visits.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Shows one media profile of the saved device, with buttons to its PTZ presets, its preset tours
 * and the profile editor. Rebuilt on every resume, so changes saved by the editor show.
 */
public class ProfileActivity extends Activity {
    /**
     * Also serves as a flag: it stays null when onCreate rejects the parameter, and onResume then
     * builds nothing.
     */
    String deviceUid;
    String profileToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sParam = getIntent().getExtras().getString("param");
        // "param" is "deviceUID,profileToken", as built by ProfilesActivity.
        String[] sParameters = sParam.split(",");
        // Java's split drops trailing empty parts, so "uid," yields one part and "a,b,c" yields
        // three; both land here and the activity closes.
        if (sParameters.length != 2) {
            utility.showMessage(this, "Error: no profile token");
            utility.logMessage(this, "Error in ProfileActivityonCreate: no token");
            finish();
        } else {
            deviceUid = sParameters[0];
            profileToken = sParameters[1];
            setContentView(R.layout.generic);
            utility.setBreadcrumb(this, " > Explore > Media > Profiles > Profile");
        }
    }

    @Override
    protected void onResume() {
        // Skips building when onCreate found no valid parameter, so nothing below runs with a null
        // uid.
        if (deviceUid != null) {
            TableLayout tableLayout = findViewById(R.id.tableLayout);
            LinearLayout linearLayout = findViewById(R.id.linearLayout);
            // onResume runs on every return to this screen, so without clearing, each resume would
            // append another set of rows and buttons.
            tableLayout.removeAllViews();
            linearLayout.removeAllViews();
            ONVIFDevice device = DeviceLookup.getONVIFDevice(this, deviceUid);
            ((TextView) findViewById(R.id.textViewNameModel)).setText(device.sName + "(" + device.di.getModel() + ")");
            Profile profile = DeviceLookup.findProfile(profileToken, device.listProfiles);
            // If no profile has this token, the screen keeps only the device name and model, with
            // no title, rows or buttons.
            if (profile != null) {
                ((TextView) findViewById(R.id.textViewTitle)).setText("Profile: " + profile.getName());
                utility.addTableRow(this, tableLayout, "Name", profile.getName());
                utility.addTableRow(this, tableLayout, "Token", profile.getToken());
                utility.addTableRow(this, tableLayout, "Video Source Configuration",
                        profile.getVideoSourceConfiguration() == null ? "None" : profile.getVideoSourceConfiguration().getName());
                utility.addTableRow(this, tableLayout, "Video Encoder Configuration",
                        profile.getVideoEncoderConfiguration() == null ? "None" : profile.getVideoEncoderConfiguration().getName());
                utility.addTableRow(this, tableLayout, "Audio Source Configuration",
                        profile.getAudioSourceConfiguration() == null ? "None" : profile.getAudioSourceConfiguration().getName());
                utility.addTableRow(this, tableLayout, "Audio Encoder Configuration",
                        profile.getAudioEncoderConfiguration() == null ? "None" : profile.getAudioEncoderConfiguration().getName());
                // Rebuilt from the profile's own token in the same "uid,token" form this screen
                // accepts, for the three screens opened below.
                String sParam = deviceUid + "," + profile.getToken();
                utility.addActivityButton(this, sParam, "PTZ Presets", linearLayout, PTZPresetsActivity.class);
                utility.addActivityButton(this, sParam, "PTZ Preset Tours", linearLayout, PTZPresetToursActivity.class);
                utility.addActivityButton(this, sParam, "Edit Profile", linearLayout, EditProfileActivity.class);
            }
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
