/*
 * Holds only the XAddr of the PTZ service; other content is skipped, and a missing address is
 * null.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PTZCapabilities {

    @Element(name = "XAddr", required = false)
    protected String xAddr;

    public String getXAddr() {
        return xAddr;
    }

}
