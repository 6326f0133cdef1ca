/*
 * Unwraps the answer to a PTZ configuration options request into its single
 * PTZConfigurationOptions element, which is null when the device sends none.
 */
package net.solrovan.android.ONVIF.ver20.ptz;

import net.solrovan.android.ONVIF.ver10.schema.PTZConfigurationOptions;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetConfigurationOptionsResponse {

    @Element(name = "PTZConfigurationOptions", required = false)
    protected PTZConfigurationOptions ptzConfigurationOptions;

    public PTZConfigurationOptions getPTZConfigurationOptions() {
        return ptzConfigurationOptions;
    }

}
