/*
 * Shows a device's scopes from the GetScopesResponse stored in ExploreActivity's static
 * selectedItemData, which must be set before this activity is started. onCreate looks up the
 * DeviceInfo named by the "param" extra for the header. It then writes each scope as a block of
 * rows in the generic table.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.device.GetScopesResponse;
import net.solrovan.android.ONVIF.ver10.schema.Scope;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Lists the device scopes from the GetScopesResponse held in ExploreActivity.selectedItemData.
 */
public class DeviceScopesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sParam = getIntent().getExtras().getString("param");

        DeviceInfo di = DeviceLookup.findDevice(DeviceLookup.loadDevices(this), sParam);

        GetScopesResponse getScopesResponse = (GetScopesResponse) ExploreActivity.selectedItemData;
        // setContentView must precede the findViewById calls, which read views from this layout.
        setContentView(R.layout.generic);
        utility.setNavigationPath(this, " > Explore > Device > Scopes");
        TextView myTextViewNameModel = (TextView) findViewById(R.id.textViewNameModel);
        myTextViewNameModel.setText(di.sName);
        TextView myTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
        myTextViewTitle.setText("Scopes");
        TableLayout myTableLayout = (TableLayout) findViewById(R.id.tableLayout);
        try {
            // With no response or no scope list, one N/A row is added and onCreate returns early;
            // an empty list adds nothing.
            if (getScopesResponse == null || getScopesResponse.getScopes() == null) {
                utility.addTableRow(this, myTableLayout, "Scopes", "N/A");
                return;
            }
            // Each scope adds an Item URI row, a Scope Definition row and a separator, so three
            // scopes give six rows and three separators.
            for (Scope s : getScopesResponse.getScopes()) {
                utility.addTableRow(this, myTableLayout, "Item URI", s.getScopeItem());
                utility.addTableRow(this, myTableLayout, "Scope Definition", s.getScopeDef());
                utility.addTableSeparator(this, myTableLayout);
            }

        } catch (Exception ex) {
            // If a scope fails, the blocks already added remain, and the error is shown and
            // logged.
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in DeviceScopesActivity:", ex);

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added leaves the options menu empty.
        return true;
    }
}
