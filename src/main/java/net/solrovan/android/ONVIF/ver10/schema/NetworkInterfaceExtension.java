/*
 * Maps the extension block of a network interface: an interface type number, repeated Dot3 and
 * Dot11 configurations, a nested NetworkInterfaceExtension2 and a generic any list. The list
 * getters create their lists lazily, and toString reports only the interface type.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NetworkInterfaceExtension {

    /**
     * A primitive int, so it reads as 0 when InterfaceType is absent.
     */
    @Element(name = "InterfaceType", required = false)
    protected int interfaceType;
    /**
     * Entries are read from Dot3 elements, and those of the next list from Dot11, directly inside
     * the Extension element.
     */
    @ElementList(entry = "Dot3", inline = true, required = false)
    protected List<Dot3Configuration> dot3;
    @ElementList(entry = "Dot11", inline = true, required = false)
    protected List<Dot11Configuration> dot11;
    @Element(name = "Extension", required = false)
    protected NetworkInterfaceExtension2 extension;
    /**
     * Unlike dot3 and dot11 this list is not inline, so Simple XML expects a wrapping element
     * named after the field.
     */
    @ElementList(required = false)
    protected List<Object> any;

    @Override
    public String toString() {
        // The int is boxed, so it is always printed, for example "\nInterface Type:6"; the lists
        // and the nested extension never appear.
        return addObject("Interface Type:", interfaceType);
    }

    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }

    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<>();
        }
        return this.any;
    }

    public int getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(int value) {
        this.interfaceType = value;
    }

    /**
     * Creates the list on the first call and returns the live list, so items a caller adds stay in
     * this object; getDot11 and getAny work the same way.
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

    public NetworkInterfaceExtension2 getExtension() {
        return extension;
    }

    public void setExtension(NetworkInterfaceExtension2 value) {
        this.extension = value;
    }

}
