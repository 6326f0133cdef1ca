/*
 * Shows one device's media profiles as a list of links, each opening ProfileActivity for that
 * profile. onCreate stores the device id from the intent and sets up the layout, and onResume then
 * looks up the device and rebuilds the link list from the profiles ExploreActivity left behind.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class ProfilesActivity extends Activity {
    /**
     * Read from the "param" extra in onCreate and reused by every onResume.
     */
    String deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        this.deviceId = b.getString("param");
        this.setContentView(R.layout.generic);
        utility.setBreadcrumb(this, " > Explore > Media > Profiles");
    }

    @Override
    protected void onResume() {
        List<DeviceInfo> devices = DeviceLookup.getDevices(this);
        DeviceInfo di = DeviceLookup.findDevice(devices, deviceId);
        // ExploreActivity puts this device's profile list in selectedItemData before starting
        // this screen. It is null after the app was restarted, and then no links are listed.
        List<Profile> profiles = (List<Profile>) (ExploreActivity.selectedItemData);
        TextView tv = (TextView) findViewById(R.id.textViewNameModel);
        tv.setText(di.sName);
        tv = (TextView) findViewById(R.id.textViewTitle);
        tv.setText("Media Profiles");

        LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout);
        // Clearing first keeps rows from doubling each time the screen returns to the foreground.
        ll.removeAllViews();
        if (profiles != null)
            for (Profile profile : profiles) {
                // The link parameter is the device id and profile token joined by a comma, for
                // example "cam1,prof0".
                utility.addLinkRow(this, deviceId + "," + profile.getToken(), profile.getName(), ll,
                        ProfileActivity.class);
            }
        super.onResume();
    }
}
