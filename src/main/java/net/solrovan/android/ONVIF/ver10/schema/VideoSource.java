/*
 * Adds a frame rate and a resolution to the common device entity for a video input; framerate
 * reads as 0 and resolution as null when absent.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VideoSource extends DeviceEntity {

    @Element(name = "Framerate", required = false)
    protected float framerate;
    @Element(name = "Resolution", required = false)
    protected VideoResolution resolution;

    public float getFramerate() {
        return framerate;
    }

    public VideoResolution getResolution() {
        return resolution;
    }

}
