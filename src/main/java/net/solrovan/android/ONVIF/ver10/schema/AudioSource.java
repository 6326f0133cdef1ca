/*
 * Audio input of the device: its inherited token plus a channel count, which reads as 0 when
 * Channels is absent.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AudioSource extends DeviceEntity {

    @Element(name = "Channels", required = false)
    protected int channels;

    public int getChannels() {
        return channels;
    }

}
