/*
 * Reads the EFlip and Reverse attributes of the PTZ service capabilities as booleans; an attribute
 * the device leaves out reads as false.
 */
package net.solrovan.android.ONVIF.ver20.ptz;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The PTZ service capabilities. The other attributes are not shown, so not mapped.
 */
@Root(strict = false)
public class Capabilities {

    @Attribute(name = "EFlip", required = false)
    protected boolean eFlip;
    @Attribute(name = "Reverse", required = false)
    protected boolean reverse;

    public boolean isEFlip() {
        return eFlip;
    }

    public boolean isReverse() {
        return reverse;
    }

}
