/*
 * Extends the common configuration entity with the analytics engine and rule engine parts of an
 * analytics configuration. Either part is null when missing, and the rule engine part renders its
 * rules through its own toString.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VideoAnalyticsConfiguration extends ConfigurationEntity {

    @Element(name = "AnalyticsEngineConfiguration", required = false)
    protected AnalyticsEngineConfiguration analyticsEngineConfiguration;
    @Element(name = "RuleEngineConfiguration", required = false)
    protected RuleEngineConfiguration ruleEngineConfiguration;

    public AnalyticsEngineConfiguration getAnalyticsEngineConfiguration() {
        return analyticsEngineConfiguration;
    }

    public RuleEngineConfiguration getRuleEngineConfiguration() {
        return ruleEngineConfiguration;
    }

}
