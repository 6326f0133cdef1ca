/*
 * One address tagged with its type, holding the IPv4 and IPv6 text in separate fields.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * toString gives the address of its type on one line.
 */
@Root(strict = false)
public class IPAddress {

    @Element(name = "Type", required = false)
    protected IPType type;
    @Element(name = "IPv4Address", required = false)
    protected String iPv4Address;
    @Element(name = "IPv6Address", required = false)
    protected String iPv6Address;

    /**
     * Only an IPv6 type selects the IPv6 text. An IPv4 type or a missing type returns the IPv4
     * field, which may itself be null.
     */
    @Override
    public String toString() {
        return type == IPType.IPv6 ? iPv6Address : iPv4Address;
    }

    public IPType getType() {
        return type;
    }

    public String getIPv4Address() {
        return iPv4Address;
    }

    public String getIPv6Address() {
        return iPv6Address;
    }

}
