/*
 * Collects the inline PTZConfiguration elements of a get-configurations answer.
 */
package net.solrovan.android.ONVIF.ver20.ptz;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.PTZConfiguration;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetConfigurationsResponse {

    @ElementList(entry = "PTZConfiguration", inline = true, required = false)
    protected List<PTZConfiguration> ptzConfiguration;

    /**
     * Lazily creates and keeps an empty list when the answer has none, so callers can iterate
     * without a null check.
     */
    public List<PTZConfiguration> getPTZConfiguration() {
        if (ptzConfiguration == null) {
            ptzConfiguration = new ArrayList<>();
        }
        return this.ptzConfiguration;
    }

}
