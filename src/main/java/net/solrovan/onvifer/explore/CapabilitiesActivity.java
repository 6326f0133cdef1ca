/*
 * Builds a table from the GetCapabilitiesResponse held in ExploreActivity.selectedItemData when
 * the screen starts; the intent's "param" only picks the device whose name heads it. Every level
 * of the response is checked for null, so a section the device omits adds no row, or "Unknown" for
 * the version. An exception while building rows is shown and logged instead of closing the screen.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.device.GetCapabilitiesResponse;
import net.solrovan.android.ONVIF.ver10.schema.Capabilities;
import net.solrovan.android.ONVIF.ver10.schema.OnvifVersion;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Shows the ONVIF versions, PTZ support and relay counts from the GetCapabilitiesResponse held in
 * ExploreActivity.selectedItemData.
 */
public class CapabilitiesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String selectedDevice = getIntent().getExtras().getString("param");
        DeviceInfo di = DeviceLookup.findDeviceInfo(DeviceLookup.getDeviceList(this), selectedDevice);
        // The cast needs the explore list to have put this response type into the shared field
        // before the screen started.
        GetCapabilitiesResponse getCapabilitiesResponse = (GetCapabilitiesResponse) ExploreActivity.selectedItemData;
        setContentView(R.layout.generic);
        utility.logNavigation(this, " > Explore > Device > Capabilities");
        ((TextView) findViewById(R.id.textViewNameModel)).setText(di.sName);
        ((TextView) findViewById(R.id.textViewTitle)).setText("Capabilities");
        TableLayout tl = (TableLayout) findViewById(R.id.tableLayout);
        try {
            if (getCapabilitiesResponse != null && getCapabilitiesResponse.getCapabilities() != null) {
                Capabilities c = getCapabilitiesResponse.getCapabilities();
                // Any level from Device down to SupportedVersions may be absent, and an empty
                // version list counts as absent.
                if (c.getDevice() != null && c.getDevice().getSystem() != null
                        && c.getDevice().getSystem().getSupportedVersions() != null
                        && c.getDevice().getSystem().getSupportedVersions().size() > 0) {
                    String sSupportedVersions = "";
                    for (OnvifVersion onvifVersion : c.getDevice().getSystem().getSupportedVersions()) {
                        // For example, versions 2.0 and 2.42 give "2.0 2.42 ", with a trailing
                        // space.
                        sSupportedVersions += onvifVersion.getMajor() + "." + onvifVersion.getMinor() + " ";
                    }
                    utility.addTableRow(this, tl, "ONVIF Version", sSupportedVersions);
                } else
                    utility.addTableRow(this, tl, "ONVIF Version", "Unknown");
                // Only presence is shown; a missing PTZ section adds no row at all, not "No".
                if (c.getPTZ() != null) {
                    utility.addTableRow(this, tl, "PTZ", "Yes");
                }
                // The relay and input counts are added only when the device reports them.
                if (c.getDevice() != null && c.getDevice().getIO() != null) {
                    if (c.getDevice().getIO().getRelayOutputs() != null)
                        utility.addTableRow(this, tl, "Relay outputs", c.getDevice().getIO().getRelayOutputs());
                    if (c.getDevice().getIO().getInputConnectors() != null)
                        utility.addTableRow(this, tl, "Relay Inputs", c.getDevice().getIO().getInputConnectors());
                }
            } else {
                // A null response, or one without capabilities, gets a single N/A row.
                utility.addTableRow(this, tl, "Capabilities", "N/A");
            }
        } catch (Exception e) {
            utility.showMessage(this, "Sorry, an error occurred:" + e.getMessage());
            utility.logException(this, "Exception in CapabilitiesActivity:", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
