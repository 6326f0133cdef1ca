/*
 * Maps a PTZ vector to and from XML with Simple XML: an optional PanTilt element holding a
 * Vector2D and an optional Zoom element holding a Vector1D.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Sent as the Translation of RelativeMove. Either part may be null.
 */
@Root(strict = false)
public class PTZVector {

    @Element(name = "PanTilt", required = false)
    protected Vector2D panTilt;
    @Element(name = "Zoom", required = false)
    protected Vector1D zoom;

    public Vector2D getPanTilt() {
        return panTilt;
    }

    public void setPanTilt(Vector2D value) {
        this.panTilt = value;
    }

    public void setZoom(Vector1D value) {
        this.zoom = value;
    }

}
