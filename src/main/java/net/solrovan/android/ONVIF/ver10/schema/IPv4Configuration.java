/*
 * Maps the IPv4 settings of a network interface: manual addresses, optional link-local and DHCP
 * addresses and a DHCP flag, and renders them as labelled lines.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * toString gives one group of lines per manual address, then the link-local and DHCP addresses when
 * present, then the DHCP flag.
 */
@Root(strict = false)
public class IPv4Configuration {

    @ElementList(entry = "Manual", inline = true, required = false)
    protected List<PrefixedIPv4Address> manual;
    @Element(name = "LinkLocal", required = false)
    protected PrefixedIPv4Address linkLocal;
    @Element(name = "FromDHCP", required = false)
    protected PrefixedIPv4Address fromDHCP;
    @Element(name = "DHCP", required = false)
    protected boolean dhcp;

    /**
     * For example, one manual address, no link-local or DHCP address and DHCP false give a Manual:
     * line with that address's text, then a DHCP:false line.
     */
    @Override
    public String toString() {
        String strReturn = "";
        if (manual != null) {
            for (PrefixedIPv4Address address : manual) {
                strReturn += addObject("Manual:", address);
            }
        }
        // The dhcp flag is autoboxed to a Boolean that is never null, so the DHCP line always
        // appears, even when the element was missing and reads false.
        return strReturn +
                addObject("Link Local:", linkLocal) +
                addObject("From DHCP:", fromDHCP) +
                addObject("DHCP:", dhcp);
    }

    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }

    /**
     * Lazily replaces a null list with an empty one.
     */
    public List<PrefixedIPv4Address> getManual() {
        if (manual == null) {
            manual = new ArrayList<>();
        }
        return this.manual;
    }

    public boolean isDHCP() {
        return dhcp;
    }

}
