/*
 * Detail screen for one device, showing data that was fetched before this screen opened. The
 * "label" extra chooses what is shown and the "param" extra names the device. Both extras are read
 * once in onCreate. onResume looks the device up again, clears the layout and rebuilds it each
 * time the screen is resumed. The Network Interfaces label is the only one handled: it lists each
 * interface with an Edit button. Any other label is logged and the layout stays empty.
 */
package net.solrovan.onvifer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.device.GetNetworkInterfacesResponse;
import net.solrovan.android.ONVIF.ver10.schema.NetworkInterface;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;
import net.solrovan.onvifer.explore.ExploreActivity;
import net.solrovan.onvifer.explore.NetworkInterfaceEditActivity;

public class GenericActivity extends android.support.v7.app.AppCompatActivity {
    String param;
    String label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic);
        param = getIntent().getExtras().getString ("param");
        label = getIntent().getExtras().getString ("label");
        utility.setHeading(
                this,
                " > Explore > " + label);
    }
    @Override
    protected void onResume()
    {
        // The device list is reloaded from storage on every resume. findDevice's result is used
        // without a null check, so param must match a saved device.
        DeviceInfo dviDevice = DeviceLookup.findDevice(DeviceLookup.loadDeviceList(this), param);
        ((TextView) findViewById(R.id.textViewNameModel)).setText(dviDevice.sName);
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        // Clearing first stops repeated resumes from stacking duplicate rows.
        layout.removeAllViews();

        switch(label)
        {
            case "Network Interfaces":
                ((TextView) findViewById(R.id.textViewTitle)).setText("Network Interfaces");
                // This expects ExploreActivity.selectedItemData to hold a
                // GetNetworkInterfacesResponse. Any other type makes the cast throw.
                for(NetworkInterface ni: ((GetNetworkInterfacesResponse)ExploreActivity.selectedItemData).getNetworkInterfaces())
                {
                    utility.addLabeledText(this, ni.getToken(), ni.toString(),   layout);
                    // Passes the device identifier and the interface token to the edit screen as
                    // one comma-joined string. For example, device "abc" and token "eth0" give
                    // "abc,eth0".
                    utility.addActivityButton(this,param + "," + ni.getToken(),
                            "Edit " + ni.getToken(),layout, NetworkInterfaceEditActivity.class);
                }

                break;
            default:
                // An unknown label only logs; nothing is added to the cleared layout.
                utility.logError(this, "Unknown sLabel:" + label);
        }
        super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here, so the menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
