/*
 * Wraps the device service Capabilities element, read as DeviceServiceCapabilities; the getter
 * returns null when the answer lacks it.
 */
package net.solrovan.android.ONVIF.ver10.device;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetServiceCapabilitiesResponse {

    @Element(name = "Capabilities", required = false)
    protected DeviceServiceCapabilities capabilities;

    public DeviceServiceCapabilities getCapabilities() {
        return capabilities;
    }

}
