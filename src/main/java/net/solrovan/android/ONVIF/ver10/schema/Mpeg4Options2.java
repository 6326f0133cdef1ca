/*
 * Maps an MPEG-4 options element with Simple XML, adding a mandatory bitrate range to the fields
 * inherited from Mpeg4Options. The root is not strict, so unknown child elements are skipped on
 * read.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Mpeg4Options2
        extends Mpeg4Options {

    /**
     * Marked required, so reading XML without a BitrateRange element fails instead of leaving this
     * null.
     */
    @Element(name = "BitrateRange", required = true)
    protected IntRange bitrateRange;
    @ElementList(required = false)
    protected List<Object> any;
    @ElementMap(required = false)
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    public IntRange getBitrateRange() {
        return bitrateRange;
    }

    public void setBitrateRange(IntRange value) {
        this.bitrateRange = value;
    }

    /**
     * Creates the list on the first call, so callers get a live list that is never null, even when
     * no elements were read.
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
