/*
 * Maps one preset entry of a PTZ preset tour, holding a preset token, a home flag, a PTZ position
 * and a type extension. Every element is optional, so any of them may be null after reading.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PTZPresetTourPresetDetail {

    @Element(name = "PresetToken", required = false)
    protected String presetToken;
    /**
     * A boxed Boolean, so it is null when Home is absent. isHome returns it as is, and a caller
     * that unboxes a null result gets a NullPointerException.
     */
    @Element(name = "Home", required = false)
    protected Boolean home;
    @Element(name = "PTZPosition", required = false)
    protected PTZVector ptzPosition;
    @Element(name = "TypeExtension", required = false)
    protected PTZPresetTourTypeExtension typeExtension;
    @ElementList(required = false)
    protected List<Object> any;
    /**
     * Has no Simple XML annotation, so it is filled only through the live map that
     * getOtherAttributes returns.
     */
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    public String getPresetToken() {
        return presetToken;
    }

    public void setPresetToken(String value) {
        this.presetToken = value;
    }

    public Boolean isHome() {
        return home;
    }

    public void setHome(Boolean value) {
        this.home = value;
    }

    public PTZVector getPTZPosition() {
        return ptzPosition;
    }

    public void setPTZPosition(PTZVector value) {
        this.ptzPosition = value;
    }

    public PTZPresetTourTypeExtension getTypeExtension() {
        return typeExtension;
    }

    public void setTypeExtension(PTZPresetTourTypeExtension value) {
        this.typeExtension = value;
    }

    /**
     * Creates the list on the first call, so it is never null and keeps whatever callers add.
     */
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<>();
        }
        return this.any;
    }

    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
