/*
 * Maps a width and a height in pixels from their elements.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * toString gives one line, e.g. 640x480, as the profile spinners show it.
 */
@Root(strict = false)
public class VideoResolution {

    @Element(name = "Width", required = false)
    protected int width;
    @Element(name = "Height", required = false)
    protected int height;

    @Override
    public String toString() {
        // A missing element leaves its int at 0, so an absent Width with Height 480 shows as
        // 0x480.
        return width + "x" + height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
