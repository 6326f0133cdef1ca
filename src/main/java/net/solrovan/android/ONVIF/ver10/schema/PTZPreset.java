/*
 * A preset read as its token attribute and Name element, each null when absent; other content is
 * skipped.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PTZPreset {

    @Attribute(name = "token", required = false)
    protected String token;
    @Element(name = "Name", required = false)
    protected String name;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

}
