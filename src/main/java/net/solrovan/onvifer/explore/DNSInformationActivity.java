/*
 * Renders a device's DNS settings from the GetDNSResponse that ExploreActivity left in its static
 * selectedItemData, which must be set before this activity starts. onCreate fills the header from
 * the DeviceInfo matched by the "param" extra. It then builds up to three rows: servers from DHCP,
 * manually set servers and search domains. Each row value ends every entry with a newline, so one
 * cell shows one entry per line, and a section whose list is null gets no row.
 */
package net.solrovan.onvifer.explore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ver10.device.GetDNSResponse;
import net.solrovan.android.ONVIF.ver10.schema.DNSInformation;
import net.solrovan.android.ONVIF.ver10.schema.IPAddress;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Shows the DHCP and manual DNS servers and the search domains from the GetDNSResponse held in
 * ExploreActivity.selectedItemData.
 */
public class DNSInformationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes first because the findViewById calls below depend on the inflated
        // layout.
        setContentView(R.layout.generic);
        utility.setNavigationPath(this, " > Explore > Device > DNS Information");
        String sParam = getIntent().getExtras().getString("param");
        DeviceInfo di = DeviceLookup.findDevice(DeviceLookup.loadDevices(this), sParam);
        GetDNSResponse getDNSResponse = (GetDNSResponse) ExploreActivity.selectedItemData;
        TextView myTextViewNameModel = (TextView) findViewById(R.id.textViewNameModel);
        myTextViewNameModel.setText(di.sName);
        TextView myTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
        myTextViewTitle.setText("DNS Information");
        TableLayout myTableLayout = (TableLayout) findViewById(R.id.tableLayout);
        try {
            // With no response or no DNSInformation, one N/A row is added and return leaves
            // onCreate at once.
            if (getDNSResponse == null || getDNSResponse.getDNSInformation() == null) {
                utility.addTableRow(this, myTableLayout, "DNS Information", "N/A");
                return;
            }
            DNSInformation dnsi = getDNSResponse.getDNSInformation();
            // A null list skips this row entirely, while an empty list still adds the row with an
            // empty value.
            if (dnsi.getDNSFromDHCP() != null) {
                String sDNS = "";
                for (IPAddress ip : dnsi.getDNSFromDHCP()) {
                    // Because the try sits inside the loop, a failing entry is only logged and the
                    // remaining addresses still appear.
                    try {
                        // Types other than IPv4 and IPv6 match no case and add nothing; a null
                        // type throws here and is caught by the inner try.
                        switch (ip.getType()) {
                            case IPv4:
                                sDNS += ip.getIPv4Address() + "\n";
                                break;
                            case IPv6:
                                sDNS += ip.getIPv6Address() + "\n";
                                break;
                        }
                    } catch (Exception ex) {
                        utility.logMessage(this, "Exception in for (IPAddress ip : dnsi.getDNSFromDHCP()):" + ex.getMessage());
                    }
                }
                utility.addTableRow(this, myTableLayout, "DNS from DHCP", sDNS);
            }
            if (dnsi.getDNSManual() != null) {
                String sDNS = "";
                // Manual servers are built the same way as the DHCP list, so the same per-entry
                // rules apply.
                for (IPAddress ip : dnsi.getDNSManual()) {
                    try {
                        switch (ip.getType()) {
                            case IPv4:
                                sDNS += ip.getIPv4Address() + "\n";
                                break;
                            case IPv6:
                                sDNS += ip.getIPv6Address() + "\n";
                                break;
                        }
                    } catch (Exception ex) {
                        utility.logMessage(this, "Exception in for (IPAddress ip : dnsi.getDNSManual()):" + ex.getMessage());
                    }
                }
                utility.addTableRow(this, myTableLayout, "Manual DNS", sDNS);
            }
            if (dnsi.getSearchDomain() != null) {
                String sSearchDomain = "";
                // Domains are joined in list order, and any null entry is written as the text
                // "null" by string concatenation.
                for (String s : dnsi.getSearchDomain()) {
                    sSearchDomain += s + "\n";
                }
                utility.addTableRow(this, myTableLayout, "Search Domain", sSearchDomain);
            }

        } catch (Exception ex) {
            // Errors outside the per-address tries stop the remaining sections. Rows already added
            // stay, and the message is shown and logged.
            utility.showMessage(this, "Sorry, an error occurred:" + ex.getMessage());
            utility.logException(this, "Exception in DNSInformationActivity:", ex);

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
