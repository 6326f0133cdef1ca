/*
 * Both parts are optional, and each getter returns null when the device sends no such element.
 * Root attributes are dropped without error because strict is false.
 */
package net.solrovan.android.ONVIF.ver10.media;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The media service capabilities. Its own attributes (SnapshotUri, Rotation, ...) are not shown, so
 * not mapped.
 */
@Root(strict = false)
public class Capabilities {

    @Element(name = "ProfileCapabilities", required = false)
    protected ProfileCapabilities profileCapabilities;
    @Element(name = "StreamingCapabilities", required = false)
    protected StreamingCapabilities streamingCapabilities;

    public ProfileCapabilities getProfileCapabilities() {
        return profileCapabilities;
    }

    public StreamingCapabilities getStreamingCapabilities() {
        return streamingCapabilities;
    }

}
