/*
 * A metadata configuration: the inherited token, name and use count, plus a PTZ status filter,
 * multicast settings, a session timeout and analytics engine modules.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MetadataConfiguration extends ConfigurationEntity {

    /**
     * Null when absent, unlike the flags inside PTZFilter, which default to false.
     */
    @Element(name = "PTZStatus", required = false)
    protected PTZFilter ptzStatus;
    @Element(name = "Multicast", required = false)
    protected MulticastConfiguration multicast;
    /**
     * An xs:duration such as PT60S, kept as text.
     */
    @Element(name = "SessionTimeout", required = false)
    protected String sessionTimeout;
    /**
     * Its toString lists the analytics modules and is empty when there are none.
     */
    @Element(name = "AnalyticsEngineConfiguration", required = false)
    protected AnalyticsEngineConfiguration analyticsEngineConfiguration;

    public PTZFilter getPTZStatus() {
        return ptzStatus;
    }

    public MulticastConfiguration getMulticast() {
        return multicast;
    }

    public String getSessionTimeout() {
        return sessionTimeout;
    }

    public AnalyticsEngineConfiguration getAnalyticsEngineConfiguration() {
        return analyticsEngineConfiguration;
    }

}
