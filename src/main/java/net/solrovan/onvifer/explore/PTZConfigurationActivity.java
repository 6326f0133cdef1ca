/*
 * Shows the name, token and use count of one PTZ configuration. The intent's "param" holds the
 * device uid and the token, and the token selects the entry in the PTZConfiguration list that
 * ExploreActivity.selectedItemData must hold. A param that does not split into exactly two parts
 * shows an error and closes the screen. An unknown token leaves only the device name and the path.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.schema.PTZConfiguration;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Shows one PTZ configuration, chosen by token from the list held in selectedItemData.
 */
public class PTZConfigurationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sParameter = getIntent().getExtras().getString("param");
        // The param is "deviceUID,token", as built by PTZConfigurationsActivity.
        String[] asParameter = sParameter.split(",");
        if (asParameter.length == 2) {
            String sDeviceUID = asParameter[0];
            String sPTZConfigurationToken = asParameter[1];
            DeviceInfo di = DeviceLookup.findDeviceInfo(DeviceLookup.loadDeviceList(this), sDeviceUID);
            // Unchecked cast: the shared field must hold a List of PTZConfiguration when this
            // screen starts.
            List<PTZConfiguration> ptzConfigurations = (List<PTZConfiguration>) ExploreActivity.selectedItemData;
            setContentView(R.layout.generic);
            utility.setScreenPath(this, " > Explore > PTZ > Configurations > " + sPTZConfigurationToken);
            TableLayout tableLayoutMain = (TableLayout) findViewById(R.id.tableLayout);
            TextView t = (TextView) findViewById(R.id.textViewNameModel);
            t.setText(di.sName);
            PTZConfiguration ptzConfiguration = null;
            // The first matching token wins.
            for (PTZConfiguration c : ptzConfigurations) {
                if (sPTZConfigurationToken.equals(c.getToken())) {
                    ptzConfiguration = c;
                    break;
                }
            }
            // With no match, the title keeps the layout's default and no rows are added.
            if (ptzConfiguration != null) {
                t = (TextView) findViewById(R.id.textViewTitle);
                t.setText("PTZ Configurations > " + ptzConfiguration.getName());
                utility.addTableRow(this, tableLayoutMain, "Name", ptzConfiguration.getName());
                utility.addTableRow(this, tableLayoutMain, "Token", ptzConfiguration.getToken());
                utility.addTableRow(this, tableLayoutMain, "Use count", ptzConfiguration.getUseCount());
            }
        } else {
            utility.showMessage(this, "Error: no profile token");
            utility.logError(this, "Error in ProfileActivityonCreate: no token");
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
