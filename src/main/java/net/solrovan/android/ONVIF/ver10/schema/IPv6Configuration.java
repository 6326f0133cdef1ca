/*
 * Maps the IPv6 settings of a network interface: an optional router-advert flag, the DHCP mode as
 * text, and four address lists, each read from repeated inline elements.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * toString gives the router-advert and DHCP settings, then one group of lines per address of each
 * list.
 */
@Root(strict = false)
public class IPv6Configuration {

    /**
     * Boxed, so a missing element stays null and its line is left out of toString.
     */
    @Element(name = "AcceptRouterAdvert", required = false)
    protected Boolean acceptRouterAdvert;
    @Element(name = "DHCP", required = false)
    protected String dhcp;
    @ElementList(entry = "Manual", inline = true, required = false)
    protected List<PrefixedIPv6Address> manual;
    @ElementList(entry = "LinkLocal", inline = true, required = false)
    protected List<PrefixedIPv6Address> linkLocal;
    @ElementList(entry = "FromDHCP", inline = true, required = false)
    protected List<PrefixedIPv6Address> fromDHCP;
    @ElementList(entry = "FromRA", inline = true, required = false)
    protected List<PrefixedIPv6Address> fromRA;

    /**
     * For example, AcceptRouterAdvert true, DHCP absent and two Manual addresses give an Accept
     * Router Advert:true line followed by two Manual: lines; empty lists add nothing.
     */
    @Override
    public String toString() {
        String strReturn = addObject("Accept Router Advert:", acceptRouterAdvert) +
                addObject("DHCP:", dhcp);
        strReturn += addList("Manual:", manual);
        strReturn += addList("Link Local:", linkLocal);
        strReturn += addList("From DHCP:", fromDHCP);
        strReturn += addList("From RA:", fromRA);
        return strReturn;
    }

    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }

    /**
     * Gives one labelled line per address in list order, and an empty string for a null or empty
     * list.
     */
    String addList(String name, List<PrefixedIPv6Address> list) {
        String strReturn = "";
        if (list != null) {
            for (PrefixedIPv6Address address : list) {
                strReturn += addObject(name, address);
            }
        }
        return strReturn;
    }

}
