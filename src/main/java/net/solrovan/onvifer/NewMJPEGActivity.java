/*
 * Add or edit screen for a device that serves MJPEG from a URL. The "mode" extra picks the path.
 * In "new" mode, Save creates a DeviceInfo with a random UUID. In "edit" mode, the existing device
 * is looked up by its "uid" extra during onCreate. A MjpegSettingsFragment is added to the
 * container and given this activity through its static field. saveDevice copies the form fields
 * into the DeviceInfo, writes the whole device list, stores an optional scaled snapshot named
 * after the device uid, and navigates up.
 */
package net.solrovan.onvifer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceInfo.DeviceType;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class NewMJPEGActivity extends android.support.v7.app.AppCompatActivity{
    /**
     * Static, so it is shared by every instance. onPause sets it and pauseState to true, and
     * nothing in this class sets them back to false.
     */
    public static BooleanFlag pausedFlag = new BooleanFlag(false);
    public DeviceInfo deviceInfo;
    public ListDevice deviceList;
    public String uid;
    public String mode;
    Bitmap snapshot;
    Menu menu;
    BooleanFlag pauseState = new BooleanFlag(false);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mjpeg);

        // When there is no "mode" extra, the screen behaves as "new".
        mode = getIntent().hasExtra("mode") ? getIntent().getExtras().getString("mode") : "new";
        deviceList = DeviceLookup.loadDeviceList(this);
        if (savedInstanceState == null) {
            // The fragment is added only on first creation. After a restore the framework
            // re-creates it, and adding it again would stack a second copy.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MjpegSettingsFragment()).commit();
        }


        // "new" adds a device, "edit" loads the existing device by its uid
        if ("edit".equals(mode))
        {
            //Edit an existing device
            uid = getIntent().getExtras().getString("uid");

            // A missing uid is replaced by an empty string before the lookup.
            if (uid == null)
                uid = "";
            deviceInfo = DeviceLookup.findDevice(deviceList, uid);
        }
        // Set on every creation, so the static field points at the newest instance.
        MjpegSettingsFragment.activity = this;

    }

    @Override
    protected void onPause()
    {
        pausedFlag.value = true;
        pauseState.value = true;
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_mjpeg, menu);
        // menu is first assigned here, and setSaveEnabled dereferences it, so setSaveEnabled must
        // not run before this method. In "new" mode Save starts disabled.
        this.menu = menu;
        if ("new".equals(mode)) {
            //"Add New Device" mode
            this.setSaveEnabled(false);
        }
        else if ("edit".equals(mode)){
            //"Edit Device" mode
            this.setSaveEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = false;

        if (item.getItemId() == R.id.itemSave) {
            saveDevice();
            bReturn = true;
        }
        else
            bReturn = super.onOptionsItemSelected(item);
        return bReturn;
    }

    void saveDevice() {

        try {
            if ("new".equals(mode)) {
                deviceInfo = new DeviceInfo();
                deviceInfo.uid = UUID.randomUUID().toString();
                this.deviceList.listDevices.add(deviceInfo);
            } else if (!"edit".equals(mode)) {
                utility.logError(this, "SEVERE EXCEPTION in Save(): unhandled mode: " + mode);
            }
            deviceInfo.deviceType = DeviceType.MJPEG;
            deviceInfo.sAddress = ((EditText) findViewById(R.id.editTextURL)).getText().toString();
            deviceInfo.sName = ((EditText) findViewById(R.id.editTextName)).getText().toString();
            // A blank or whitespace-only name becomes "My Device". The other fields are stored
            // exactly as typed.
            if (deviceInfo.sName.trim().isEmpty())
                deviceInfo.sName = "My Device";
            deviceInfo.sUserName = ((EditText) findViewById(R.id.editTextUserName)).getText().toString();
            deviceInfo.sPassword = ((EditText) findViewById(R.id.editTextPassword)).getText().toString();
            deviceInfo.sModel = ((EditText) findViewById(R.id.editTextModel)).getText().toString();
            // The list is written before the snapshot, so a snapshot failure still leaves the
            // device saved. That failure reaches the catch, though, and skips navigation.
            DeviceLookup.saveDeviceList(this, deviceList);

            if (snapshot != null) {
                int iTileSize = utility.getIntPreference(this, "preferences", "DEVICE_TILE_SIZE_pixel", 200);
                int iPixelSquare = iTileSize * iTileSize;
                int iBitmapPixel = snapshot.getHeight() * snapshot.getWidth();
                if (iBitmapPixel > iPixelSquare) {
                    //We need to scale the snapshot
                    double dRatio = Math.sqrt((double) iPixelSquare / (double) iBitmapPixel);
                    snapshot = Bitmap.createScaledBitmap(snapshot, (int) (snapshot.getWidth() * dRatio), (int) (snapshot.getHeight() * dRatio), true);

                }
                File pathToSnapshot = getDir("Snapshot", MODE_PRIVATE);
                // Saved as the device uid plus .jpg in the private Snapshot directory at quality
                // 100. FileOutputStream truncates any earlier snapshot for the same device.
                File fileSnapshot = new File(pathToSnapshot, deviceInfo.uid + ".jpg");
                BufferedOutputStream bosSnapshot = new BufferedOutputStream(new FileOutputStream(fileSnapshot));
                snapshot.compress(Bitmap.CompressFormat.JPEG, 100, bosSnapshot);
                bosSnapshot.close();
            }
            // Reached only when every step above succeeded. On an exception the error is logged
            // and the screen stays open.
            android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
        }
        catch(Exception ex)
        {
            utility.logError(this, "Error in saving device info: " +  ex.getMessage());
        }

    }
    /**
     * A disabled item stays visible with its icon dimmed to alpha 133 out of 255.
     */
    void setSaveEnabled(boolean bEnabled)
    {
        MenuItem item = menu.findItem(R.id.itemSave);
        if (bEnabled) {
            //Enable the menu
            item.setEnabled(true);
            item.getIcon().setAlpha(255);
        } else {
            //Disable the menu
            item.setEnabled(false);
            item.getIcon().setAlpha(133);
        }
    }
    /**
     * Toggles the device list section and its sign: "-" while the section is shown, "+" while it
     * is hidden.
     */
    public void textViewCopyFromOnClick(View v) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutDevices);
        TextView textViewExpandingSign = (TextView) findViewById(R.id.textViewExpandingSign);
        if (ll.getVisibility() == View.VISIBLE) {
            //The LinearLayout is currently shown.
            textViewExpandingSign.setText("+");
            ll.setVisibility(View.GONE);

        } else {
            //The LinearLayout is currently hidden.
            textViewExpandingSign.setText("-");
            ll.setVisibility(View.VISIBLE);

        }
    }


}
