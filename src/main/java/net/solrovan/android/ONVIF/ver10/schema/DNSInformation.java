/*
 * Maps a DNS settings answer into three lists: search domains, servers learned from DHCP and
 * servers set by hand, each read from repeated inline elements.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DNSInformation {

    @ElementList(entry = "SearchDomain", inline = true, required = false)
    protected List<String> searchDomain;
    @ElementList(entry = "DNSFromDHCP", inline = true, required = false)
    protected List<IPAddress> dnsFromDHCP;
    @ElementList(entry = "DNSManual", inline = true, required = false)
    protected List<IPAddress> dnsManual;

    /**
     * This getter and the two below swap a null field for an empty list on the first call, so a
     * missing section reads as empty rather than null.
     */
    public List<String> getSearchDomain() {
        if (searchDomain == null) {
            searchDomain = new ArrayList<>();
        }
        return this.searchDomain;
    }

    public List<IPAddress> getDNSFromDHCP() {
        if (dnsFromDHCP == null) {
            dnsFromDHCP = new ArrayList<>();
        }
        return this.dnsFromDHCP;
    }

    public List<IPAddress> getDNSManual() {
        if (dnsManual == null) {
            dnsManual = new ArrayList<>();
        }
        return this.dnsManual;
    }

}
