/*
 * Holds two floats mapped to the x and y attributes, used as the PanTilt part of PTZVector; either
 * reads as 0 when its attribute is missing.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Two values, written as the attributes x and y, e.g. <PanTilt x="0.5" y="0.0"/>.
 */
@Root(strict = false)
public class Vector2D {

    @Attribute(name = "x", required = false)
    protected float x;
    @Attribute(name = "y", required = false)
    protected float y;

    public float getX() {
        return x;
    }

    public void setX(float value) {
        this.x = value;
    }

    public float getY() {
        return y;
    }

    public void setY(float value) {
        this.y = value;
    }

}
