/*
 * Maps the streaming capabilities of the media service as four boolean flags read from attributes,
 * plus holders for extension content. Every flag is a primitive, so a flag the device leaves out
 * reads as false, the same as an explicit false.
 */
package net.solrovan.android.ONVIF.ver10.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * The attribute names carry underscores, e.g. RTP_RTSP_TCP; the getters do not.
 */
@Root(strict = false)
public class StreamingCapabilities {

    @Attribute(name = "RTPMulticast", required = false)
    protected boolean rtpMulticast;
    @Attribute(name = "RTP_TCP", required = false)
    protected boolean rtpTCP;
    @Attribute(name = "RTP_RTSP_TCP", required = false)
    protected boolean rtpRTSPTCP;
    @Attribute(name = "NonAggregateControl", required = false)
    protected boolean nonAggregateControl;
    @ElementList(required = false)
    protected List<Object> any;
    /**
     * Created at construction, so getOtherAttributes returns a map from the start.
     */
    @ElementMap(required = false)
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

    public boolean isRTPMulticast() {
        return rtpMulticast;
    }

    /**
     * Reports the RTP_TCP attribute. The RTP_RTSP_TCP attribute is read by isRTPRTSPTCP instead,
     * and the two are easy to mix up.
     */
    public boolean isRTPTCP() {
        return rtpTCP;
    }

    public boolean isRTPRTSPTCP() {
        return rtpRTSPTCP;
    }

    public boolean isNonAggregateControl() {
        return nonAggregateControl;
    }

    /**
     * Creates an empty list on first use when none was read.
     */
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<>();
        }
        return this.any;
    }

}
