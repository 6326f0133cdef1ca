/*
 * Describes a one-axis PTZ space by its URI and the float range of its X values; both are null
 * when not sent.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Space1DDescription {

    @Element(name = "URI", required = false)
    protected String uri;
    @Element(name = "XRange", required = false)
    protected FloatRange xRange;

    public String getURI() {
        return uri;
    }

    public FloatRange getXRange() {
        return xRange;
    }

}
