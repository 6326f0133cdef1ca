/*
 * Maps a GetZeroConfiguration reply to its ZeroConfiguration element with Simple XML; because the
 * root is not strict, elements it does not map are skipped.
 */
package net.solrovan.android.ONVIF.ver10.device;

import net.solrovan.android.ONVIF.ver10.schema.NetworkZeroConfiguration;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetZeroConfigurationResponse {

    /**
     * Not required, so a reply without this element still parses, leaving the field and the
     * getter's result null.
     */
    @Element(name = "ZeroConfiguration", required = false)
    protected NetworkZeroConfiguration zeroConfiguration;

    public NetworkZeroConfiguration getZeroConfiguration() {
        return zeroConfiguration;
    }

}
