package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PTZConfiguration extends ConfigurationEntity {

    @Element(name = "NodeToken", required = false)
    protected String nodeToken;
    @Element(name = "Extension", required = false)
    protected PTZConfigurationExtension extension;

    public String getNodeToken() {
        return nodeToken;
    }

    public PTZConfigurationExtension getExtension() {
        return extension;
    }

}
