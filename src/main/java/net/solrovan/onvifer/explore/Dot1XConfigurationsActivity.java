/*
 * Lists the device's IEEE 802.1X configurations as table rows, one per configuration, each
 * labelled by its token. The response is read from the static ExploreActivity.selectedItemData,
 * and the "param" extra only selects the device whose name fills the header. Each row joins the
 * identity, anonymous ID, EAP method, CA certificate IDs and any EAP method configuration. A null
 * response or a null list yields one "N/A" row instead.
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
import net.solrovan.android.ONVIF.ver10.device.GetDot1XConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.Dot1XConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class Dot1XConfigurationsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic);
        utility.logNavigation(this, " > Explore > Device > IEEE 802.1X Configurations");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String selectedDevice = extras.getString("param");
        DeviceInfo di = DeviceLookup.findDeviceInfo(DeviceLookup.getDeviceList(this), selectedDevice);
        // The cast sits outside the try block, so the shared field must hold this response type or
        // null.
        GetDot1XConfigurationsResponse getDot1XConfigurationsResponse = (GetDot1XConfigurationsResponse) ExploreActivity.selectedItemData;
        TextView textViewDeviceName = (TextView) findViewById(R.id.textViewNameModel);
        textViewDeviceName.setText(di.sName);
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("IEEE 802.1X Configurations");
        TableLayout tl = (TableLayout) findViewById(R.id.tableLayout);
        try {
            String sDetails = "";
            // A null response or null list gives the "N/A" row. An empty list passes this check,
            // but the loop then adds no rows, so the table stays empty.
            if (getDot1XConfigurationsResponse != null && getDot1XConfigurationsResponse.getDot1XConfiguration() != null) {
                for (Dot1XConfiguration d: getDot1XConfigurationsResponse.getDot1XConfiguration()){
                    // sDetails is reassigned for every configuration, so each row holds only
                    // that configuration's fields.
                    sDetails = utility.appendLabeledValue("Identity: " + d.getIdentity(), "AnonymousID:", d.getAnonymousID());
                    sDetails += "\nEAP Method: " + d.getEAPMethod();
                    // The header is written only for a non-empty list. Each ID is followed by a
                    // space, so IDs ab and cd give "ab cd ".
                    if (d.getCACertificateID() != null && d.getCACertificateID().size()>0){
                        sDetails += "\nCA Certificate ID: ";
                        for (String s: d.getCACertificateID())
                            sDetails += s + " ";
                    }
                    // The TLS certificate part and the password part are each optional. With
                    // neither present, the row ends with the bare "EAP Method: " label.
                    if (d.getEAPMethodConfiguration() != null ){
                        sDetails += "\nEAP Method: ";
                        if (d.getEAPMethodConfiguration().getTLSConfiguration() != null){
                            sDetails += "TLS Certificate ID: " + d.getEAPMethodConfiguration().getTLSConfiguration().getCertificateID();
                        }
                        if (d.getEAPMethodConfiguration().getPassword() != null){
                            sDetails += " Password: " + d.getEAPMethodConfiguration().getPassword();
                        }
                    }
                    // The configuration token becomes the row label, and the joined details become
                    // the row value.
                    utility.addTableRow(this, tl, d.getDot1XConfigurationToken(), sDetails);
                }
            } else {
                utility.addTableRow(this, tl, "IEEE 802.1X Configurations", "N/A");
            }
        } catch (Exception e) {
            // Any exception is shown and logged. Rows added for earlier configurations remain in
            // the table.
            utility.showMessage(this, "Sorry, an error occurred:" + e.getMessage());
            utility.logException(this, "Exception in DNSInformationActivity:", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
