package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One value, written as the attribute x. The space attribute is left out while null, which means
 * the device's generic space.
 */
@Root(strict = false)
public class Vector1D {

    @Attribute(name = "x", required = false)
    protected float x;
    @Attribute(name = "space", required = false)
    protected String space;

    public void setX(float value) {
        this.x = value;
    }

}
