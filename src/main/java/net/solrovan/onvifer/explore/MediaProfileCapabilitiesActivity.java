/*
 * Shows, as table rows, the media service's profile capabilities for one device: the maximum
 * profile count, then any extra elements and attributes. The device is found from the "param"
 * extra and supplies the header name and model. The capability data itself is not fetched here but
 * read from ExploreActivity.selectedItemData, so that field must hold a media
 * GetServiceCapabilitiesResponse when this screen opens.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.media.GetServiceCapabilitiesResponse;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Shows the profile-related part of the media service capabilities that
 * ExploreActivity.selectedItemData holds.
 */
public class MediaProfileCapabilitiesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic);

        // The "param" extra holds the device uid; the header then reads both the name and the
        // model, so a missing device or missing device information throws.
        ONVIFDevice device = DeviceLookup.getONVIFDevice(
                this,
                this.getIntent().getExtras().getString("param")
        );
        ((TextView) findViewById(R.id.textViewNameModel)).setText(
                device.sName + "(" + device.di.getModel() + ")"
        );

        ((TextView) findViewById(R.id.textViewTitle)).setText("Media Profile Capabilities");

        // Throws ClassCastException if the tapped item held any other type.
        GetServiceCapabilitiesResponse getServiceCapabilitiesResponseMedia = (GetServiceCapabilitiesResponse)ExploreActivity.selectedItemData;

        TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        // Capabilities and profile capabilities must be present, or this line throws. The maximum
        // count is optional and shows as "N/A" when the device leaves it out.
        Integer maximumNumberOfProfiles = getServiceCapabilitiesResponseMedia.getCapabilities().getProfileCapabilities().getMaximumNumberOfProfiles();
        utility.addTableRow(this, tableLayout, "Max number of profiles", maximumNumberOfProfiles == null ? "N/A" : maximumNumberOfProfiles.toString());

        // Each extra element gets its own row labelled "Other", printed with toString; a null list
        // adds no rows.
        if (getServiceCapabilitiesResponseMedia.getCapabilities().getProfileCapabilities().getAny() != null) {
            for (Object x : getServiceCapabilitiesResponseMedia.getCapabilities().getProfileCapabilities().getAny()
                    ) {
                utility.addTableRow(this, tableLayout, "Other", x.toString());
            }


        }
        // All extra attributes share a single row, printed with the collection's toString.
        if (getServiceCapabilitiesResponseMedia.getCapabilities().getProfileCapabilities().getOtherAttributes() != null)
            utility.addTableRow(this, tableLayout, "Attributes", getServiceCapabilitiesResponseMedia.getCapabilities().getProfileCapabilities().getOtherAttributes().toString());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }
}
