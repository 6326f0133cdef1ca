/*
 * Wraps the media service Capabilities element; the getter returns null when the answer lacks it.
 */
package net.solrovan.android.ONVIF.ver10.media;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetServiceCapabilitiesResponse {

    @Element(name = "Capabilities", required = false)
    protected Capabilities capabilities;

    public Capabilities getCapabilities() {
        return capabilities;
    }

}
