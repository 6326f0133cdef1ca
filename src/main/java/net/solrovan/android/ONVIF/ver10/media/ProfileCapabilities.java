/*
 * Maps the profile capabilities of the media service: an optional limit on the number of profiles,
 * plus holders for extension elements and attributes.
 */
package net.solrovan.android.ONVIF.ver10.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ProfileCapabilities {

    /**
     * Boxed, so an absent attribute stays null.
     */
    @Attribute(name = "MaximumNumberOfProfiles", required = false)
    protected Integer maximumNumberOfProfiles;
    @ElementList(required = false)
    protected List<Object> any;
    /**
     * Initialized here rather than lazily, so getOtherAttributes gives a map even before anything
     * is read.
     */
    @ElementMap(required = false)
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

    /**
     * Null means the device sent no MaximumNumberOfProfiles attribute, so callers must check it
     * before unboxing to an int.
     */
    public Integer getMaximumNumberOfProfiles() {
        return maximumNumberOfProfiles;
    }

    /**
     * Lazily creates the list so callers never get null.
     */
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<>();
        }
        return this.any;
    }

}
