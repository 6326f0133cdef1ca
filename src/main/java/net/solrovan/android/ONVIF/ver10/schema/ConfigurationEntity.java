/*
 * Shared base that subclasses extend to inherit the token attribute and the Name and UseCount
 * elements, so every configuration is read the same way.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Base of every media and PTZ configuration: a token attribute, a name and a use count. Primitive
 * use count, so an absent UseCount reads as 0.
 */
@Root(strict = false)
public class ConfigurationEntity {

    @Attribute(name = "token", required = false)
    protected String token;
    @Element(name = "Name", required = false)
    protected String name;
    @Element(name = "UseCount", required = false)
    protected int useCount;

    /**
     * Null when the token attribute is absent.
     */
    public String getToken() {
        return token;
    }

    /**
     * Null when no Name element was sent.
     */
    public String getName() {
        return name;
    }

    public int getUseCount() {
        return useCount;
    }

}
