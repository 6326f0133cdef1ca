/*
 * Shows the media streaming capability flags from the GetServiceCapabilitiesResponse left in
 * ExploreActivity.selectedItemData, one table row per flag, followed by any extension elements and
 * extra attributes. Everything after setContentView runs inside one try. A wrong type, a null
 * response or null capabilities therefore ends in the catch, where the error is logged and shown,
 * and any rows already added stay visible.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.media.GetServiceCapabilitiesResponse;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class MediaStreamingCapabilitiesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic);
        try {
            Intent callerIntent = getIntent();
            Bundle packageFromCaller = callerIntent.getExtras();
            String sParameter = packageFromCaller.getString("param");
            // Unlike the parent screen, this one resolves the device as an ONVIFDevice, so the
            // header can show the name followed by the model in parentheses.
            ONVIFDevice oDevice = DeviceLookup.findOnvifDevice(this, sParameter);
            TextView t = (TextView) findViewById(R.id.textViewNameModel);
            t.setText(oDevice.sName + "(" + oDevice.di.getModel() + ")");
            t = (TextView) findViewById(R.id.textViewTitle);
            t.setText("Media Streaming Capabilities");
            GetServiceCapabilitiesResponse capabilities = (GetServiceCapabilitiesResponse) ExploreActivity.selectedItemData;
            TableLayout tableLayoutMain = (TableLayout) findViewById(R.id.tableLayout);
            // The four boolean flags are read straight from the streaming capabilities. The parent
            // screen adds its button only when those capabilities are non-null.
            utility.addTableRow(this, tableLayoutMain, "Non Aggregate Control", capabilities.getCapabilities().getStreamingCapabilities().isNonAggregateControl());
            utility.addTableRow(this, tableLayoutMain, "RTP multicast", capabilities.getCapabilities().getStreamingCapabilities().isRTPMulticast());
            utility.addTableRow(this, tableLayoutMain, "RTP/RTSP/TCP", capabilities.getCapabilities().getStreamingCapabilities().isRTPRTSPTCP());
            utility.addTableRow(this, tableLayoutMain, "RTP/TCP", capabilities.getCapabilities().getStreamingCapabilities().isRTPTCP());
            // Each extension element becomes its own "Other" row using its toString() text, and a
            // null list adds nothing.
            if (capabilities.getCapabilities().getStreamingCapabilities().getAny() != null) {
                for (Object obj : capabilities.getCapabilities().getStreamingCapabilities().getAny()) {
                    utility.addTableRow(this, tableLayoutMain, "Other", obj.toString());
                }
            }
            // All extra attributes are rendered together as one "Attributes" row, using the
            // toString() of the returned collection.
            if (capabilities.getCapabilities().getStreamingCapabilities().getOtherAttributes() != null) {
                utility.addTableRow(this, tableLayoutMain, "Attributes", capabilities.getCapabilities().getStreamingCapabilities().getOtherAttributes().toString());
            }
        } catch (Exception e) {
            utility.logException(this, "Exception in onCreate():", e);
            utility.showMessage(this, "Sorry, an error occurred:" + e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
