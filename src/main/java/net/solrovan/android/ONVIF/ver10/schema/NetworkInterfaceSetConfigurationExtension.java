/*
 * Maps the extension part of a network interface set-configuration: repeated Dot3 and Dot11
 * configurations, a nested second-level extension and a generic any list. The root is not strict,
 * so unknown child elements are skipped on read.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NetworkInterfaceSetConfigurationExtension {

    /**
     * Inline with entry "Dot3", so each Dot3 child becomes one list item with no wrapping element;
     * dot11 works the same way with Dot11.
     */
    @ElementList(entry = "Dot3", inline = true, required = false)
    protected List<Dot3Configuration> dot3;
    @ElementList(entry = "Dot11", inline = true, required = false)
    protected List<Dot11Configuration> dot11;
    @Element(name = "Extension", required = false)
    protected NetworkInterfaceSetConfigurationExtension2 extension;
    @ElementList(required = false)
    protected List<Object> any;

    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<>();
        }
        return this.any;
    }

    /**
     * Creates the list lazily, so callers always get a live list that is never null; getDot11 and
     * getAny do the same.
     */
    public List<Dot3Configuration> getDot3() {
        if (dot3 == null) {
            dot3 = new ArrayList<>();
        }
        return this.dot3;
    }

    public List<Dot11Configuration> getDot11() {
        if (dot11 == null) {
            dot11 = new ArrayList<>();
        }
        return this.dot11;
    }

    public NetworkInterfaceSetConfigurationExtension2 getExtension() {
        return extension;
    }

    public void setExtension(NetworkInterfaceSetConfigurationExtension2 value) {
        this.extension = value;
    }

}
