/*
 * Builds a read-only table describing each PTZ node from a response that ExploreActivity stored in
 * its static selectedItemData before this screen opened, with the device's name in the header.
 * onCreate finds the device by the UID in the "param" extra, casts the shared response, inflates
 * the generic layout and then appends rows to its table through utility.addTableRow. Only the
 * row-building part is guarded, so a failure there shows a message and keeps whatever rows were
 * already added.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.schema.PTZNode;
import net.solrovan.android.ONVIF.ver10.schema.Space1DDescription;
import net.solrovan.android.ONVIF.ver10.schema.Space2DDescription;
import net.solrovan.android.ONVIF.ver20.ptz.GetNodesResponse;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Lists every PTZ node from the GetNodesResponse held in ExploreActivity.selectedItemData. Each
 * node gets a block of rows, and a separator follows each block.
 */
public class PTZNodesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Here "param" holds only the device UID, unlike the preset screens, which pack a UID and
        // a profile token into it.
        String sDeviceUID = extras.getString("param");
        // The result must be non-null, because di.sName is read below outside the try block.
        DeviceInfo di = DeviceLookup.findDevice(DeviceLookup.getDevices(this), sDeviceUID);

        // The cast requires that selectedItemData holds a GetNodesResponse when this screen
        // opens. Any other type throws here, outside the try, so the handler below never sees it.
        GetNodesResponse getNodesResponse = (GetNodesResponse) ExploreActivity.selectedItemData;
        // The layout must be set before any findViewById call, or those lookups have no views to
        // find.
        setContentView(R.layout.generic);
        utility.showNavigationPath(this, " > Explore > PTZ > Nodes");
        ((TextView) (findViewById(R.id.textViewNameModel))).setText(di.sName);
        ((TextView) (findViewById(R.id.textViewTitle))).setText("PTZ Nodes");
        TableLayout tl = findViewById(R.id.tableLayout);
        // Only row building is guarded; the lookup, cast and header setup above it are not.
        try {

            // A null response and a null node list both produce a single "N/A" row, while an empty
            // list produces no rows at all.
            if (getNodesResponse == null || getNodesResponse.getPTZNode() == null) {
                utility.addTableRow(this, tl, "PTZ nodes", "N/A");

            } else {
                for (PTZNode ptzNode : getNodesResponse.getPTZNode()) {
                    utility.addTableRow(this, tl, "Name", ptzNode.getName());
                    utility.addTableRow(this, tl, "Token", ptzNode.getToken());
                    utility.addTableRow(this, tl, "Max Presets", ptzNode.getMaximumNumberOfPresets());
                    // The commands row appears only when the list is non-null; an empty list still
                    // adds a row, with an empty value.
                    if (ptzNode.getAuxiliaryCommands() != null) {
                        // Each command is followed by a newline, so ["A", "B"] becomes "A\nB\n"
                        // with a trailing newline.
                        String command = "";
                        for (String s : ptzNode.getAuxiliaryCommands()) {
                            command += s + "\n";
                        }
                        utility.addTableRow(this, tl, "Auxiliary Commands", command);
                    }
                    //Space descriptions
                    if (ptzNode.getSupportedPTZSpaces() != null) {
                        // Every space kind follows the same pattern: it is skipped when its list
                        // is null, and otherwise all entries are joined into one row value.
                        if (ptzNode.getSupportedPTZSpaces().getAbsolutePanTiltPositionSpace() != null) {
                            String description = "";
                            for (Space2DDescription space2DDescription : ptzNode.getSupportedPTZSpaces().getAbsolutePanTiltPositionSpace()) {
                                description = description + space2DDescription.getURI() + "\n";
                                // A null X or Y range throws NullPointerException; the catch below
                                // then ends all remaining rows and nodes, not just this space.
                                description = description + "X Range: " + space2DDescription.getXRange().getMin() + " - " + space2DDescription.getXRange().getMax() + "\n";
                                description = description + "Y Range: " + space2DDescription.getYRange().getMin() + " - " + space2DDescription.getYRange().getMax();
                                description = description + "\n";
                            }
                            utility.addTableRow(this, tl, "Absolute Pan/Tilt Position Space", description);
                        }
                        if (ptzNode.getSupportedPTZSpaces().getAbsoluteZoomPositionSpace() != null) {
                            String description = "";
                            for (Space1DDescription space1DDescription : ptzNode.getSupportedPTZSpaces().getAbsoluteZoomPositionSpace()) {
                                description = description + space1DDescription.getURI() + "\n";
                                description = description + "X Range: " + space1DDescription.getXRange().getMin() + " - " + space1DDescription.getXRange().getMax() + "\n";
                                // 1D entries end with an extra empty line, so URI u with X 0..1
                                // gives "u\nX Range: 0 - 1\n\n", unlike 2D entries, which have no
                                // blank line.
                                description = description + "\n";
                            }
                            utility.addTableRow(this, tl, "Absolute Zoom Position Space", description);
                        }
                        if (ptzNode.getSupportedPTZSpaces().getContinuousPanTiltVelocitySpace() != null) {
                            String description = "";
                            for (Space2DDescription space2DDescription : ptzNode.getSupportedPTZSpaces().getContinuousPanTiltVelocitySpace()) {
                                description = description + space2DDescription.getURI() + "\n";
                                description = description + "X Range: " + space2DDescription.getXRange().getMin() + " - " + space2DDescription.getXRange().getMax() + "\n";
                                description = description + "Y Range: " + space2DDescription.getYRange().getMin() + " - " + space2DDescription.getYRange().getMax();
                                description = description + "\n";
                            }
                            utility.addTableRow(this, tl, "Continuous Pan/Tilt Velocity Space", description);
                        }
                        if (ptzNode.getSupportedPTZSpaces().getContinuousZoomVelocitySpace() != null) {
                            String description = "";
                            for (Space1DDescription space1DDescription : ptzNode.getSupportedPTZSpaces().getContinuousZoomVelocitySpace()) {
                                description = description + space1DDescription.getURI() + "\n";
                                description = description + "X Range: " + space1DDescription.getXRange().getMin() + " - " + space1DDescription.getXRange().getMax() + "\n";
                                description = description + "\n";
                            }
                            utility.addTableRow(this, tl, "Continuous Zoom Velocity Space", description);
                        }
                        if (ptzNode.getSupportedPTZSpaces().getPanTiltSpeedSpace() != null) {
                            String description = "";
                            for (Space1DDescription space1DDescription : ptzNode.getSupportedPTZSpaces().getPanTiltSpeedSpace()) {
                                description = description + space1DDescription.getURI() + "\n";
                                description = description + "X Range: " + space1DDescription.getXRange().getMin() + " - " + space1DDescription.getXRange().getMax() + "\n";
                                description = description + "\n";
                            }
                            utility.addTableRow(this, tl, "Pan/Tilt Speed Space", description);
                        }
                        if (ptzNode.getSupportedPTZSpaces().getRelativePanTiltTranslationSpace() != null) {
                            String description = "";
                            for (Space2DDescription space2DDescription : ptzNode.getSupportedPTZSpaces().getRelativePanTiltTranslationSpace()) {
                                description = description + space2DDescription.getURI() + "\n";
                                description = description + "X Range: " + space2DDescription.getXRange().getMin() + " - " + space2DDescription.getXRange().getMax() + "\n";
                                description = description + "Y Range: " + space2DDescription.getYRange().getMin() + " - " + space2DDescription.getYRange().getMax();
                                description = description + "\n";
                            }
                            utility.addTableRow(this, tl, "Relativ Pan/Tilt Translation Space", description);
                        }
                        if (ptzNode.getSupportedPTZSpaces().getRelativeZoomTranslationSpace() != null) {
                            String description = "";
                            for (Space1DDescription space1DDescription : ptzNode.getSupportedPTZSpaces().getRelativeZoomTranslationSpace()) {
                                description = description + space1DDescription.getURI() + "\n";
                                description = description + "X Range: " + space1DDescription.getXRange().getMin() + " - " + space1DDescription.getXRange().getMax() + "\n";
                                description = description + "\n";
                            }
                            utility.addTableRow(this, tl, "Relativ Zoom Translation Space", description);
                        }
                        if (ptzNode.getSupportedPTZSpaces().getZoomSpeedSpace() != null) {
                            String description = "";
                            for (Space1DDescription space1DDescription : ptzNode.getSupportedPTZSpaces().getZoomSpeedSpace()) {
                                description = description + space1DDescription.getURI() + "\n";
                                description = description + "X Range: " + space1DDescription.getXRange().getMin() + " - " + space1DDescription.getXRange().getMax() + "\n";
                                description = description + "\n";
                            }
                            utility.addTableRow(this, tl, "Zoom Speed Space", description);
                        }
                    }
                    // A separator follows every node, the last one included.
                    utility.addTableSeparator(this, tl);
                }
            }
        } catch (Exception ex) {
            // If the exception has no message, string concatenation inserts the text "null".
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in PTZNodesActivity:", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added leaves the options menu empty.
        return true;
    }
}
