/*
 * Adds the encoding and the resolution of a video encoder to the common configuration entity; both
 * are null when the reply leaves them out.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VideoEncoderConfiguration extends ConfigurationEntity {

    @Element(name = "Encoding", required = false)
    protected VideoEncoding encoding;
    @Element(name = "Resolution", required = false)
    protected VideoResolution resolution;

    public VideoEncoding getEncoding() {
        return encoding;
    }

    public VideoResolution getResolution() {
        return resolution;
    }

}
