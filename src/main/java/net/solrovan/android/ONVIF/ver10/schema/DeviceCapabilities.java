/*
 * Holds the System and IO blocks of the device capabilities; other blocks are skipped because
 * strict is off.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Only the system and IO parts are read.
 */
@Root(strict = false)
public class DeviceCapabilities {

    @Element(name = "System", required = false)
    protected SystemCapabilities system;
    @Element(name = "IO", required = false)
    protected IOCapabilities io;

    public SystemCapabilities getSystem() {
        return system;
    }

    /**
     * Null when the device sent no IO block.
     */
    public IOCapabilities getIO() {
        return io;
    }

}
