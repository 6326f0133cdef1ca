/*
 * Maps the extension of a PTZ configuration: an optional pan/tilt control direction, a nested
 * second-level extension and a generic any list, all optional on read.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PTZConfigurationExtension {

    /**
     * Left null when the PTControlDirection element is absent.
     */
    @Element(name = "PTControlDirection", required = false)
    protected PTControlDirection ptControlDirection;
    @Element(name = "Extension", required = false)
    protected PTZConfigurationExtension2 extension;
    @ElementList(required = false)
    protected List<Object> any;

    /**
     * Creates the list on the first call, so callers never see null.
     */
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<>();
        }
        return this.any;
    }

    public PTControlDirection getPTControlDirection() {
        return ptControlDirection;
    }

    public void setPTControlDirection(PTControlDirection value) {
        this.ptControlDirection = value;
    }

    public PTZConfigurationExtension2 getExtension() {
        return extension;
    }

    public void setExtension(PTZConfigurationExtension2 value) {
        this.extension = value;
    }

}
