/*
 * Holds the Capabilities element of the answer. The getter returns null when the element is
 * absent, because it is optional.
 */
package net.solrovan.android.ONVIF.ver10.device;

import net.solrovan.android.ONVIF.ver10.schema.Capabilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetCapabilitiesResponse {

    @Element(name = "Capabilities", required = false)
    protected Capabilities capabilities;

    public Capabilities getCapabilities() {
        return capabilities;
    }

}
