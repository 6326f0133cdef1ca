/*
 * A span of floats from Min to Max. A missing bound reads as 0.0, so an absent range looks like 0
 * to 0.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class FloatRange {

    @Element(name = "Min", required = false)
    protected float min;
    @Element(name = "Max", required = false)
    protected float max;

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

}
