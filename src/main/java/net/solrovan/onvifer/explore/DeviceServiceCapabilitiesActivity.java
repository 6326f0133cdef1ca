/*
 * Builds a read-only screen from a device-service capabilities response that another screen left
 * in a shared static field. Each capability group that is present becomes one text row of "label:
 * value" lines. The "param" extra names the device whose name fills the header. Groups are checked
 * in a fixed order (Network, System, Security, Misc), and each is skipped when its object is null.
 * Optional extension blocks add lines only when they exist, and an exception while building rows
 * is shown as a message and logged rather than ending the activity.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.device.GetServiceCapabilitiesResponse;
import net.solrovan.android.ONVIF.ver10.schema.OnvifVersion;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Shows the device service capabilities as table rows, one row per capability group. The data
 * comes from ExploreActivity.selectedItemData, which this screen reads but does not fetch.
 */
public class DeviceServiceCapabilitiesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a "param" string holding the device name. getExtras()
        // returns null when the intent has no extras at all, and the getString call that follows
        // would then throw before any view is set up.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String selectedDevice = extras.getString("param");
        // The name shown in the header comes from this lookup in the stored device list, not from
        // the capabilities response.
        DeviceInfo di = DeviceLookup.findDeviceInfo(DeviceLookup.getDeviceList(this), selectedDevice);

        // This cast runs outside the try block, so selectedItemData must hold a
        // GetServiceCapabilitiesResponse or null when this screen opens. Null is handled below as
        // a single "N/A" row.
        GetServiceCapabilitiesResponse getServiceCapabilitiesResponse = (GetServiceCapabilitiesResponse) ExploreActivity.selectedItemData;
        setContentView(R.layout.generic);
        utility.logNavigation(this, " > Explore > Device > Service Capabilities");
        TextView textViewDeviceName = (TextView) findViewById(R.id.textViewNameModel);
        textViewDeviceName.setText(di.sName);
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("Service Capabilities");
        TableLayout tl = (TableLayout) findViewById(R.id.tableLayout);
        try {
            // One buffer is reused for every group. Each present group reassigns it before
            // appending, so a row never carries text left over from the group before it.
            String sCapabilities = "";
            // A null response and a null capabilities object both lead to the single "N/A" row
            // instead of group rows.
            if (getServiceCapabilitiesResponse != null && getServiceCapabilitiesResponse.getCapabilities() != null) {
                if (getServiceCapabilitiesResponse.getCapabilities().getNetwork() != null) {
                    // The Network text begins with a newline, while the other groups begin
                    // directly with their first label.
                    sCapabilities = "\nIP Filter: " + getServiceCapabilitiesResponse.getCapabilities().getNetwork().isIPFilter() + "\nZero Configuration: " + getServiceCapabilitiesResponse.getCapabilities().getNetwork().isZeroConfiguration() +
                            "\nIP Version 6: " + getServiceCapabilitiesResponse.getCapabilities().getNetwork().isIPVersion6() + "\nDynDNS: " + getServiceCapabilitiesResponse.getCapabilities().getNetwork().isDynDNS();
                    // The IEEE 802.11 line is added only when the device reports a network
                    // extension.
                    if (getServiceCapabilitiesResponse.getCapabilities().getNetwork().getExtension() != null)
                        sCapabilities += "\nIEEE 802.11 Configuration: " + getServiceCapabilitiesResponse.getCapabilities().getNetwork().getExtension().isDot11Configuration();
                    utility.addTableRow(this, tl, "Network", sCapabilities);
                }
                if (getServiceCapabilitiesResponse.getCapabilities().getSystem() != null) {
                    sCapabilities = "Discovery Bye: " + getServiceCapabilitiesResponse.getCapabilities().getSystem().isDiscoveryBye() +
                            "\nDiscovery Resolve: " + getServiceCapabilitiesResponse.getCapabilities().getSystem().isDiscoveryResolve() +
                            "\nFirmware Upgrade: " + getServiceCapabilitiesResponse.getCapabilities().getSystem().isFirmwareUpgrade() +
                            "\nRemote Discovery: " + getServiceCapabilitiesResponse.getCapabilities().getSystem().isRemoteDiscovery();
                    String sSupportedVersions = "";

                    // Each version is written as major.minor followed by three spaces, so versions
                    // 2.0 and 2.42 give "2.0   2.42   ".
                    for (OnvifVersion onvifVersion : getServiceCapabilitiesResponse.getCapabilities().getSystem().getSupportedVersions()) {
                        sSupportedVersions += onvifVersion.getMajor() + "." + onvifVersion.getMinor() + "   ";
                    }
                    sCapabilities += "\nSupported Versions: " + sSupportedVersions +
                            "\nSystem Backup: " + getServiceCapabilitiesResponse.getCapabilities().getSystem().isSystemBackup() +
                            "\nSystem Logging: " + getServiceCapabilitiesResponse.getCapabilities().getSystem().isSystemLogging();
                    // The four HTTP lines come from the system extension and are appended only
                    // when that extension exists.
                    if (getServiceCapabilitiesResponse.getCapabilities().getSystem().getExtension() != null)
                        sCapabilities += "\nHttp Firmware Upgrade: " + getServiceCapabilitiesResponse.getCapabilities().getSystem().getExtension().isHttpFirmwareUpgrade() +
                                "\nHttp Support Information: " + getServiceCapabilitiesResponse.getCapabilities().getSystem().getExtension().isHttpSupportInformation() +
                                "\nHttp System Backup: " + getServiceCapabilitiesResponse.getCapabilities().getSystem().getExtension().isHttpSystemBackup() +
                                "\nHttp System Logging: " + getServiceCapabilitiesResponse.getCapabilities().getSystem().getExtension().isHttpSystemLogging();
                    utility.addTableRow(this, tl, "System", sCapabilities);
                }
                if (getServiceCapabilitiesResponse.getCapabilities().getSecurity() != null) {
                    sCapabilities = "Access Policy Config: " + getServiceCapabilitiesResponse.getCapabilities().getSecurity().isAccessPolicyConfig() +
                            "\nKerberos Token: " + getServiceCapabilitiesResponse.getCapabilities().getSecurity().isKerberosToken() +
                            "\nOnboard Key Generation: " + getServiceCapabilitiesResponse.getCapabilities().getSecurity().isOnboardKeyGeneration() +
                            "\nREL Token: " + getServiceCapabilitiesResponse.getCapabilities().getSecurity().isRELToken() +
                            "\nSAML Token: " + getServiceCapabilitiesResponse.getCapabilities().getSecurity().isSAMLToken() +
                            "\nTLS1.1: " + getServiceCapabilitiesResponse.getCapabilities().getSecurity().isTLS11() +
                            "\nTLS1.2: " + getServiceCapabilitiesResponse.getCapabilities().getSecurity().isTLS12() +
                            "\nX.509: " + getServiceCapabilitiesResponse.getCapabilities().getSecurity().isX509Token();
                    // Security has two nested extension levels. The first adds TLS1.0. Only the
                    // second, inside it, adds Dot1X, remote user handling and the EAP methods.
                    if (getServiceCapabilitiesResponse.getCapabilities().getSecurity().getExtension() != null) {
                        sCapabilities += "\nTLS1.0: " + getServiceCapabilitiesResponse.getCapabilities().getSecurity().getExtension().isTLS10();
                        if (getServiceCapabilitiesResponse.getCapabilities().getSecurity().getExtension().getExtension() != null) {
                            sCapabilities += "\nDot1X: " + getServiceCapabilitiesResponse.getCapabilities().getSecurity().getExtension().getExtension().isDot1X()  +
                                    "\nRemoteUser Handling: " + getServiceCapabilitiesResponse.getCapabilities().getSecurity().getExtension().getExtension().isRemoteUserHandling();
                            // The EAP label is written only for a non-null, non-empty list. Each
                            // method number is followed by a comma, so [13, 25] becomes "13,25,".
                            if (getServiceCapabilitiesResponse.getCapabilities().getSecurity().getExtension().getExtension().getSupportedEAPMethod() != null && getServiceCapabilitiesResponse.getCapabilities().getSecurity().getExtension().getExtension().getSupportedEAPMethod().size() > 0){
                                sCapabilities += "\nSupported EAP methods: ";
                                for (Integer i: getServiceCapabilitiesResponse.getCapabilities().getSecurity().getExtension().getExtension().getSupportedEAPMethod()){
                                    sCapabilities += i.intValue() + ",";
                                }
                            }
                        }
                    }
                    utility.addTableRow(this, tl, "Security", sCapabilities);
                }
                // Each auxiliary command gets a leading space, so commands a and b give "Auxiliary
                // Commands: a b".
                if (getServiceCapabilitiesResponse.getCapabilities().getMisc()!=null){
                   sCapabilities = "Auxiliary Commands:";
                   for (String s: getServiceCapabilitiesResponse.getCapabilities().getMisc().getAuxiliaryCommands()){
                       sCapabilities += " "+s;
                   }
                   utility.addTableRow(this, tl, "Misc.", sCapabilities);
                }
            } else {
                utility.addTableRow(this, tl, "Device Service Capabilities", "N/A");
            }
            } catch (Exception e) {
            // Rows added before the exception stay in the table, so a failure part way through
            // leaves a partial list behind the message.
            utility.showMessage(this,"Sorry, an error occurred:" + e.getMessage());
            utility.logException(this, "Exception in DeviceServiceCapabilitiesActivity:", e);
        }
    }

    /**
     * Returning true without inflating any menu resource gives this screen an empty options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
