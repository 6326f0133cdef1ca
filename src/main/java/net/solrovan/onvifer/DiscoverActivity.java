/*
 * Starts a DeviceDiscovery in onCreate with itself as callback and a stop flag that onPause
 * raises. The discovery callbacks are posted to the UI thread, where each ProbeMatch is appended
 * to matches and its label to the adapter in the same step, so a list position indexes the same
 * entry in both. The static helpers take host[:port] from the first XAddrs URL and named values
 * from Scopes. They supply both the row labels and the extras passed on a tap.
 */
package net.solrovan.onvifer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceDiscovery;
import net.solrovan.android.ONVIF.DiscoveryCallback;
import net.solrovan.android.ONVIF.ProbeMatch;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Lists the ONVIF cameras that answer WS-Discovery. A tap opens the ONVIF form in "discovered"
 * mode with the camera's address and name filled in.
 */
public class DiscoverActivity extends android.support.v7.app.AppCompatActivity implements DiscoveryCallback {
    /**
     * The same object is handed to DeviceDiscovery, so setting value in onPause reaches the
     * running discovery.
     */
    BooleanFlag stop = new BooleanFlag(false);
    /**
     * Kept in step with the adapter: element i is the match shown at row i.
     */
    final ArrayList<ProbeMatch> matches = new ArrayList<>();
    ArrayAdapter<String> adapter;
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        utility.setHeading(this, " > Add a Device > Discover");
        status = (TextView) findViewById(R.id.textViewDiscoverStatus);
        status.setText("Searching for ONVIF devices...");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.listViewDiscovered);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProbeMatch pm = matches.get(position);
                Intent intent = new Intent(DiscoverActivity.this, NewActivity.class);
                intent.putExtra("mode", "discovered");
                try {
                    // If parsing throws, the extras already set are kept and the form still opens;
                    // for example, a bad XAddrs leaves it with only the mode.
                    intent.putExtra("address", address(pm));
                    intent.putExtra("name", scope(pm, "name"));
                    intent.putExtra("hardware", scope(pm, "hardware"));
                } catch (Exception ex) {
                    utility.logException(DiscoverActivity.this, "Exception in reading a discovered device:", ex);
                }
                startActivity(intent);
            }
        });
        new DeviceDiscovery(this, stop, this).startDiscovery();
    }

    @Override
    protected void onPause() {
        // Ends both the probe and the receive loop.
        stop.value = true;
        super.onPause();
    }

    @Override
    public void onDeviceFound(final ProbeMatch pm) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String label;
                try {
                    // Label order is the name scope, then the hardware scope, then host[:port]; if
                    // decoding or URL parsing throws, the raw XAddrs is shown.
                    label = scope(pm, "name") != null ? scope(pm, "name")
                            : scope(pm, "hardware") != null ? scope(pm, "hardware") : address(pm);
                } catch (Exception ex) {
                    label = pm.XAddrs;
                }
                // Both are added in the same UI-thread run, which keeps their positions aligned.
                matches.add(pm);
                adapter.add(label);
            }
        });
    }

    @Override
    public void onStatus(final String sStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The finished status is replaced by the count, so three matches show "Discovered
                // devices: 3"; any other status is shown as it came.
                if (getString(R.string.discovery_finished).equals(sStatus))
                    status.setText("Discovered devices: " + matches.size());
                else
                    status.setText(sStatus);
            }
        });
    }

    /**
     * host[:port] of the first device service URL, without scheme and path.
     */
    static String address(ProbeMatch pm) throws Exception {
        // XAddrs may list several URLs separated by whitespace, and only the first is used; host
        // cam with port 8080 gives cam:8080, and a URL without a port gives just the host.
        URL url = new URL(pm.XAddrs.trim().split("\\s+")[0]);
        return url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort());
    }

    /**
     * The URL-decoded value of the scope onvif://www.onvif.org/key/value, or null.
     */
    static String scope(ProbeMatch pm, String key) throws Exception {
        if (pm.Scopes == null)
            return null;
        String prefix = "onvif://www.onvif.org/" + key + "/";
        // Scopes are separated by whitespace; the first one with the prefix wins, and its tail is
        // URL-decoded, so %20 or + becomes a space.
        for (String scope : pm.Scopes.trim().split("\\s+"))
            if (scope.startsWith(prefix))
                return URLDecoder.decode(scope.substring(prefix.length()), "UTF-8");
        return null;
    }
}
