/*
 * Maps the extension of a zero-configuration network setting: any number of additional
 * NetworkZeroConfiguration entries, a nested second-level extension and a generic any list.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NetworkZeroConfigurationExtension {

    /**
     * Each Additional child placed directly inside this element becomes one list item.
     */
    @ElementList(entry = "Additional", inline = true, required = false)
    protected List<NetworkZeroConfiguration> additional;
    @Element(name = "Extension", required = false)
    protected NetworkZeroConfigurationExtension2 extension;
    @ElementList(required = false)
    protected List<Object> any;

    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<>();
        }
        return this.any;
    }

    /**
     * Creates the list on the first call, so it is never null and items a caller adds stay in this
     * object.
     */
    public List<NetworkZeroConfiguration> getAdditional() {
        if (additional == null) {
            additional = new ArrayList<>();
        }
        return this.additional;
    }

    public NetworkZeroConfigurationExtension2 getExtension() {
        return extension;
    }

    public void setExtension(NetworkZeroConfigurationExtension2 value) {
        this.extension = value;
    }

}
