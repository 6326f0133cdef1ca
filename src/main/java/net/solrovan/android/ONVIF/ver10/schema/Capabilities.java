/*
 * Groups the device, PTZ and media capability blocks read from one capabilities element; other
 * blocks in the answer are ignored because strict is off.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The answer of GetCapabilities. A service the device lacks stays null.
 */
@Root(strict = false)
public class Capabilities {

    @Element(name = "Device", required = false)
    protected DeviceCapabilities device;
    @Element(name = "PTZ", required = false)
    protected PTZCapabilities ptz;
    @Element(name = "Media", required = false)
    protected MediaCapabilities media;

    public DeviceCapabilities getDevice() {
        return device;
    }

    /**
     * The PTZ service address is found through this block's getXAddr, so check for null before
     * following it.
     */
    public PTZCapabilities getPTZ() {
        return ptz;
    }

    public MediaCapabilities getMedia() {
        return media;
    }

}
