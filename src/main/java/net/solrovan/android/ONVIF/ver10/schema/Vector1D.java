/*
 * Holds the single value x of a zoom vector; it reads as 0 when the attribute is absent.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One value, written as the attribute x.
 */
@Root(strict = false)
public class Vector1D {

    @Attribute(name = "x", required = false)
    protected float x;

    public void setX(float value) {
        this.x = value;
    }

}
