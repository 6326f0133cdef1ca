/*
 * Displays one device's certificate status list in the generic table layout. onCreate reads the
 * device key from the "param" extra and finds the matching DeviceInfo to fill the header. It then
 * reads the response that ExploreActivity left in its static selectedItemData, so that field must
 * be set before this activity starts. Each certificate becomes one row holding its ID and Enabled
 * or Disabled.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.device.GetCertificatesStatusResponse;
import net.solrovan.android.ONVIF.ver10.schema.CertificateStatus;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Shows the certificate status list for one device from the response that ExploreActivity left in
 * selectedItemData.
 */
public class CertificatesStatusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sParam = getIntent().getExtras().getString("param");
        // Loads the whole stored device list on each create and picks the entry matching the key;
        // only its sName is used here.
        DeviceInfo di = DeviceLookup.findDevice(DeviceLookup.loadDevices(this), sParam);
        // The cast sits outside the try, so if selectedItemData holds another response type,
        // onCreate throws ClassCastException instead of showing the error message.
        GetCertificatesStatusResponse gcsr = (GetCertificatesStatusResponse) ExploreActivity.selectedItemData;
        // setContentView has to run before the findViewById calls below, which would otherwise
        // find no views.
        setContentView(R.layout.generic);
        utility.setNavigationPath(this, " > Explore > Device > Certificate Status");
        TextView myTextViewNameModel = (TextView) findViewById(R.id.textViewNameModel);
        myTextViewNameModel.setText(di.sName);
        TextView myTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
        myTextViewTitle.setText("Certificate Status");
        TableLayout myTableLayout = (TableLayout) findViewById(R.id.tableLayout);
        try {
            // A missing response gives a single N/A row, while an empty certificate list adds no
            // rows at all.
            if (gcsr == null) {
                utility.addTableRow(this, myTableLayout, "Certificate Status", "N/A");
            } else {
                for (CertificateStatus cs : gcsr.getCertificateStatus()
                ) {
                    // The value comes from the boolean status, so a certificate with status true
                    // shows as "Enabled" next to its ID.
                    utility.addTableRow(this, myTableLayout, cs.getCertificateID(), cs.isStatus() ? "Enabled" : "Disabled");
                }
            }
        } catch (Exception ex) {
            // Any exception while building rows ends the loop, including a null list, which the
            // for-each cannot iterate. Rows added so far stay, and the message is both shown and
            // logged.
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in ServicesActivity:", ex);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu stays empty.
        return true;
    }
}
