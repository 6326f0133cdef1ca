/*
 * Enabled flag plus the IPv6 configuration of one interface, printed the same way as the IPv4
 * form.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class IPv6NetworkInterface {

    @Element(name = "Enabled", required = false)
    protected boolean enabled;
    @Element(name = "Config", required = false)
    protected IPv6Configuration config;

    /**
     * Enabled always prints; a null config adds nothing.
     */
    @Override
    public String toString() {
        return addObject("Enabled:", enabled) +
                addObject("Config:", config);
    }

    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }

}
