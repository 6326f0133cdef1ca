/*
 * A network host read as a type plus IPv4, IPv6 and DNS name text fields, each null when absent.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NetworkHost {

    /**
     * Unlike IPAddress, this type has no toString that chooses a field, so callers pick the field
     * from getType themselves.
     */
    @Element(name = "Type", required = false)
    protected NetworkHostType type;
    @Element(name = "IPv4Address", required = false)
    protected String iPv4Address;
    @Element(name = "IPv6Address", required = false)
    protected String iPv6Address;
    @Element(name = "DNSname", required = false)
    protected String dnsName;

    public NetworkHostType getType() {
        return type;
    }

    public String getIPv4Address() {
        return iPv4Address;
    }

    public String getIPv6Address() {
        return iPv6Address;
    }

    public String getDNSname() {
        return dnsName;
    }

}
