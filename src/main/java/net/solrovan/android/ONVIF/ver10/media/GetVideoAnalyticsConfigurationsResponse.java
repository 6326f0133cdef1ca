/*
 * Gathers every Configurations element directly under the answer, each read as one
 * VideoAnalyticsConfiguration, into a list.
 */
package net.solrovan.android.ONVIF.ver10.media;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.VideoAnalyticsConfiguration;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetVideoAnalyticsConfigurationsResponse {

    @ElementList(entry = "Configurations", inline = true, required = false)
    protected List<VideoAnalyticsConfiguration> configurations;

    public List<VideoAnalyticsConfiguration> getConfigurations() {
        // Created on first access and stored, so callers get an empty list rather than null when
        // none was sent.
        if (configurations == null) {
            configurations = new ArrayList<>();
        }
        return this.configurations;
    }

}
