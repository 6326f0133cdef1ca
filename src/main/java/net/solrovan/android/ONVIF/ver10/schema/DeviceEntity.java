/*
 * Shared base that lets subclasses such as AudioSource and PTZNode inherit the token attribute.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Base of the device parts that carry a token attribute.
 */
@Root(strict = false)
public class DeviceEntity {

    @Attribute(name = "token", required = false)
    protected String token;

    /**
     * Null when no token attribute was read.
     */
    public String getToken() {
        return token;
    }

}
