/*
 * Loads a device's network interface settings and shows them for editing. onCreate parses the
 * "param" extra, shows a spinner and starts a worker thread running fetchNetworkInterfaces. That
 * method reads the device clock and sends a GetNetworkInterfaces SOAP request dated in device
 * time. On the UI thread it then fills the DHCP toggle and the list of manual IPv4 addresses from
 * the first interface returned. The spinner is dismissed whether the request succeeds, returns
 * nothing or throws. The Save menu item and the apply button both show a warning confirmation
 * dialog.
 */
package net.solrovan.onvifer.explore;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Date;

import net.solrovan.android.ConfirmCallback;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.device.GetNetworkInterfacesResponse;
import net.solrovan.android.ONVIF.ver10.schema.NetworkInterface;
import net.solrovan.android.ONVIF.ver10.schema.PrefixedIPv4Address;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

@SuppressWarnings("ConstantConditions")
public class NetworkInterfaceEditActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * deviceUid and profileToken hold the two comma-separated parts of the "param" extra, in that
     * order.
     */
    String deviceUid;
    String profileToken;
    /**
     * Set on the UI thread to the first interface in the response and null until then.
     * updateDhcpToggle reads it.
     */
    NetworkInterface networkInterface = null;
    /**
     * Created in onCreate before the worker thread starts, so every showProgress call from that
     * thread finds it set.
     */
    ProgressDialog progressDialog;
    int workingPoint = 24;
    ToggleButton buttonToggleDHCP;
    LinearLayout linearLayoutFixedIP4Addresses;
    ONVIFDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_interface_edit);
        utility.setScreenPath(this, "Network Interface");

        String sParam;
        Bundle bundle;
        bundle = getIntent().getExtras();
        sParam = bundle.getString("param");
        // The parameter must split into exactly two parts, for example "cam42,tok1". Otherwise an
        // error is shown and logged, no request is made and no spinner appears.
        String[] asUIDandToken = sParam.split(",");
        if (asUIDandToken.length == 2) {
            deviceUid = asUIDandToken[0];
            profileToken = asUIDandToken[1];
            progressDialog = new ProgressDialog(NetworkInterfaceEditActivity.this);
            showProgress("Retrieving device information...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            buttonToggleDHCP = (ToggleButton) findViewById(R.id.toggleButtonDHCP);
            buttonToggleDHCP.setEnabled(false);
            linearLayoutFixedIP4Addresses = (LinearLayout) findViewById(R.id.lineareLayoutFixedIP4Addresses);
            Thread t;
            // The device calls run on a separate thread, so onCreate returns while the device is
            // queried, and the results come back through runOnUiThread.
            t = new Thread(new Runnable() {
                public void run() {
                    fetchNetworkInterfaces();
                }
            });
            t.start();
        } else {
            utility.showMessage(this, "Unable to initialize. Please report this error.");
            utility.logError(this, "asUIDandToken.length != 2");
        }
    }

    /**
     * Runs on the worker thread. Every view change below is posted through runOnUiThread or
     * showProgress.
     */
    public void fetchNetworkInterfaces() {
        try {
            StringBuilder ssbErrorLog = new StringBuilder();
            device = DeviceLookup.findOnvifDevice(this, deviceUid);
            showProgress("Retrieving device system date and time. Waiting for response and processing...");
            Date dateDeviceAdjustment;
            long lOffset = 0;
            // The device's own date and time are fetched first so the request timestamp can follow
            // the device clock.
            dateDeviceAdjustment = DeviceLookup.getDeviceDateTime(this, device.sAddress);
            // Offset between the device clock and the local clock, applied to the request time
            lOffset = dateDeviceAdjustment.getTime() - new Date().getTime();
            showProgress("Request GetNetworkInterfaces has been sent. Waiting for response and processing...");

            // The request time is local time shifted by lOffset. For example, if the device clock is 90
            // s ahead, lOffset = 90000 and the request is dated 90 s after local now.
            final GetNetworkInterfacesResponse response = DeviceLookup.sendSoapRequest(
                    GetNetworkInterfacesResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetNetworkInterfaces",
                    "http://" + device.sAddress + "/onvif/device_service",
                    device.sUserName,
                    device.sPassword,
                    null,
                    new Date((new Date().getTime() + lOffset)),
                    this,
                    ssbErrorLog);
            // On a null response nothing is filled in, and the user is asked to report the error.
            if (response != null){
                runOnUiThread(new Runnable() {
                    public void run() {
                        for (NetworkInterface networkInterface : response.getNetworkInterfaces()){
                            // Only the first interface is handled
                            NetworkInterfaceEditActivity.this.networkInterface = networkInterface;
                            updateDhcpToggle();
                            // Each manual IPv4 address is inflated from list_item_ipv4_address and
                            // appended to the list. The prefix length is converted to text, so 24
                            // becomes "24". Only the manual entries of the first interface are
                            // listed.
                            for (PrefixedIPv4Address prefixedIPv4Address : networkInterface.getIPv4().getConfig().getManual()){
                                LayoutInflater vi = getLayoutInflater();
                                assert vi != null;
                                LinearLayout v = (LinearLayout) vi.inflate(R.layout.list_item_ipv4_address, null);
                                TextView textViewAddress = (TextView) v.findViewById(R.id.textViewAddress);
                                TextView textViewPrefixLength = (TextView) v.findViewById(R.id.textViewPrefixLength);
                                textViewAddress.setText(prefixedIPv4Address.getAddress());
                                textViewPrefixLength.setText(String.valueOf(prefixedIPv4Address.getPrefixLength()));
                                linearLayoutFixedIP4Addresses.addView(v);
                            }
                            break;
                        }
                    }
                });
            } else {
                utility.showMessage(this, "Unable to retrieve network interfaces. Please report this error.");
                utility.logError(this, "Unable to retrieve network interfaces. Please report this error.");
            }
        } catch (Exception ex) {
            // Exceptions thrown on the worker thread, for example from the lookups or the request,
            // are logged and shown here. The posted UI runnable runs later on the UI thread, and
            // this catch does not cover it.
            utility.logException(this, "Exception in onCreate() of ExploreActivity. iLastWorkingPoint: 0 Exception:", ex);
            utility.showMessage(this, "Sorry, unable to display the ONVIF properties of this device due to error: " + ex.getMessage() + "  Please report this.");
        } finally{
            // Dismissal is posted to the UI thread because the dialog belongs to it, and it runs
            // whether or not the request succeeded.
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    final void updateDhcpToggle(){
        // Requires networkInterface to be set first. The toggle's checked state then mirrors the
        // interface's IPv4 DHCP flag.
        if (networkInterface.getIPv4().getConfig().isDHCP()){
            buttonToggleDHCP.setChecked(true);
        } else {
            buttonToggleDHCP.setChecked(false);
        }

    }

    public void toggleButtonDHCPonClick(View view){
    }

    /**
     * Asks for confirmation with the same warning as the Save menu item, and the callback receives
     * the user's answer as isConfirmed.
     */
    public void buttonApplyonClcik(View view){
        utility.showConfirmDialog(this, "Changing the network interface settings may make the device inaccessible, and you may have to set up the device again.  Are you sure you want to proceed?", new ConfirmCallback() {
            @Override
            public void execute(boolean isConfirmed) {
                if (isConfirmed) {

                }
            }
        });
    }

    /**
     * Lets the worker thread update the spinner text while the ProgressDialog itself is touched
     * only on the UI thread.
     */
    void showProgress(String sMessage){
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.setMessage(sMessage);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Save shows the warning confirmation and returns true to mark the selection as handled.
        // Other items fall through to the default handling.
        if (id == R.id.itemSave) {
            utility.showConfirmDialog(this, "Changing the network interface settings may make the device inaccessible, and you may have to set up the device again.  Are you sure you want to proceed?", new ConfirmCallback() {
                @Override
                public void execute(boolean isConfirmed) {
                    if (isConfirmed) {

                    }
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
