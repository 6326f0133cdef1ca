/*
 * Maps a device network interface with Simple XML: an enabled flag plus optional info, link, IPv4,
 * IPv6 and extension parts, with the token inherited from DeviceEntity. toString builds a
 * multi-line summary by handing each present part to its own toString.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NetworkInterface
        extends DeviceEntity {

    /**
     * A primitive, so when the Enabled element is absent it stays false rather than null.
     */
    @Element(name = "Enabled", required = false)
    protected boolean enabled;
    @Element(name = "Info", required = false)
    protected NetworkInterfaceInfo info;
    @Element(name = "Link", required = false)
    protected NetworkInterfaceLink link;
    @Element(name = "IPv4", required = false)
    protected IPv4NetworkInterface iPv4;
    @Element(name = "IPv6", required = false)
    protected IPv6NetworkInterface iPv6;
    @Element(name = "Extension", required = false)
    protected NetworkInterfaceExtension extension;
    /**
     * Carries no Simple XML annotation, so it is reached only through the live map that
     * getOtherAttributes returns.
     */
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    @Override
    public String toString() {
        // Token and Enabled are always printed, and each part follows on a new line only if it is
        // non-null. For example, token "eth0", enabled true and only link set give "Token:
        // eth0\nEnabled: true\nLink:" followed by the link's text.
        return "Token: " + token + "\n" +
                "Enabled: " + enabled +
                addObject("Info:", info) +
                addObject("Link:", link) +
                addObject("iPv4:", iPv4) +
                addObject("iPv6:", iPv6) +
                addObject("extension:", extension);

    }

    /**
     * Returns an empty string for null, so a missing part adds nothing; otherwise it prefixes a
     * newline and the label.
     */
    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public NetworkInterfaceInfo getInfo() {
        return info;
    }

    public void setInfo(NetworkInterfaceInfo value) {
        this.info = value;
    }

    public NetworkInterfaceLink getLink() {
        return link;
    }

    public void setLink(NetworkInterfaceLink value) {
        this.link = value;
    }

    public IPv4NetworkInterface getIPv4() {
        return iPv4;
    }

    public void setIPv4(IPv4NetworkInterface value) {
        this.iPv4 = value;
    }

    public IPv6NetworkInterface getIPv6() {
        return iPv6;
    }

    public void setIPv6(IPv6NetworkInterface value) {
        this.iPv6 = value;
    }

    public NetworkInterfaceExtension getExtension() {
        return extension;
    }

    public void setExtension(NetworkInterfaceExtension value) {
        this.extension = value;
    }

    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
