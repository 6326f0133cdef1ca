/*
 * Zero-configuration state of one interface: the interface token, an enabled flag that reads false
 * when absent, and a list of address strings from repeated Addresses elements.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NetworkZeroConfiguration {

    @Element(name = "InterfaceToken", required = false)
    protected String interfaceToken;
    @Element(name = "Enabled", required = false)
    protected boolean enabled;
    @ElementList(entry = "Addresses", inline = true, required = false)
    protected List<String> addresses;

    public String getInterfaceToken() {
        return interfaceToken;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Gives an empty list, stored in the field, when no Addresses element came.
     */
    public List<String> getAddresses() {
        if (addresses == null) {
            addresses = new ArrayList<>();
        }
        return this.addresses;
    }

}
