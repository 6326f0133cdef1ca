/*
 * Add-a-device screen that starts ONVIF discovery as soon as it is created and offers one button
 * per kind of device to add. The activity is its own DiscoveryCallback. Each callback updates the
 * count or filters the message, then hands UI work to runOnUiThread, which runs it at once on the
 * UI thread and posts it otherwise. Handlers bound from the layout open the RTSP setup screen and
 * an external setup chart.
 */
package net.solrovan.onvifer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceDiscovery;
import net.solrovan.android.ONVIF.DiscoveryCallback;
import net.solrovan.android.ONVIF.ProbeMatch;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class NewHomeActivity extends android.support.v7.app.AppCompatActivity
        implements DiscoveryCallback {
    int discoveredCount = 0;
    /**
     * The same flag object is given to DeviceDiscovery when discovery starts.
     */
    BooleanFlag discoveryState = new BooleanFlag(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home);
        utility.setHeading(this,
                " > Add a Device");
        // The Discover button starts hidden while the first discovery runs. Its listener is
        // attached anyway, so the button works once it is made visible.
        findViewById(R.id.btDiscover).setVisibility(View.GONE);

        findViewById(R.id.btDiscover).setOnClickListener(new DiscoverClickListener(this));

        new DeviceDiscovery(this, discoveryState, this).startDiscovery();

        findViewById(R.id.btONVIF).setOnClickListener(new OnvifClickListener(this));
        findViewById(R.id.btGenericMJPEG).setOnClickListener(new GenericMjpegClickListener(this));
        findViewById(R.id.btDemo).setOnClickListener(new DemoClickListener(this));
    }


    public void onbtGenericRTSPClick(View v) {
        try {
            Intent intent = new Intent(this, NewRTSPActivity.class);
            // Passes mode "new", the same value that NewMJPEGActivity treats as adding a device.
            intent.putExtra("mode", "new");
            startActivity(intent);
        } catch (Exception ex) {
            utility.logException(this, "Exception in starting NewRTSPActivity:", ex);
        }
    }

    public void onbtSetupFlowChartClick(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/setup-flow-chart")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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

    @Override
    public void onDeviceFound(ProbeMatch pm) {
        // The counter is updated on whichever thread delivers the callback; only the UI work is
        // moved to the UI thread.
        discoveredCount++;
        runOnUiThread(new DeviceFoundRunnable(this));
    }

    @Override
    public void onStatus(String sMessage) {
        // The discovery-finished message is dropped, and every other status message is posted for
        // display.
        if (!getString(R.string.discovery_finished).equals(sMessage)) {
            runOnUiThread(new StatusMessageRunnable(this, sMessage));
        }
    }
}
