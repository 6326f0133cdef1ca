/*
 * Maps the Capabilities element of the device service's capability answer into four optional
 * parts, each null when its element is missing. strict = false lets unknown elements pass without
 * error. The getters return the stored objects unchanged.
 */
package net.solrovan.android.ONVIF.ver10.device;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DeviceServiceCapabilities {

    @Element(name = "Network", required = false)
    protected NetworkCapabilities network;
    @Element(name = "Security", required = false)
    protected SecurityCapabilities security;
    @Element(name = "System", required = false)
    protected SystemCapabilities system;
    @Element(name = "Misc", required = false)
    protected MiscCapabilities misc;

    public NetworkCapabilities getNetwork() {
        return network;
    }

    public SecurityCapabilities getSecurity() {
        return security;
    }

    public SystemCapabilities getSystem() {
        return system;
    }

    public MiscCapabilities getMisc() {
        return misc;
    }

}
