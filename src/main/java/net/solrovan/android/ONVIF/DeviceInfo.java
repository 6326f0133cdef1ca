/*
 * A stored device entry that Simple XML reads and writes from its public fields. Every field is
 * optional and unknown elements are ignored, so files missing fields or holding extra ones still
 * load. The enums select the kind of source and the screen orientation, which defaults to AUTO.
 */
package net.solrovan.android.ONVIF;

import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One entry of the stored device list. For ONVIF devices sAddress is host[:port]; for RTSP and
 * MJPEG devices it is the full stream URL.
 */
@Root(strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class DeviceInfo {
    public static enum DeviceType { ONVIF, RTSP, MJPEG }

    public static enum Orientation { AUTO, LANDSCAPE, PORTRAIT }

    /**
     * The key that DeviceLookup.findDevice compares to find an entry.
     */
    public String uid;
    public String sName;
    public String sAddress;
    public String sUserName;
    public String sPassword;
    public DeviceType deviceType;
    // null for entries stored before the protocol was kept here
    public TransportProtocol transportProtocol;
    public Orientation orientation = Orientation.AUTO;
    public boolean bForcedDigitalPTZ;
    // -1 means no override of the RTSP port
    public int iONVIF_RTSP_OverwritePort = -1;
    public String sUriSnapshot;
    public String sModel;
    public String sJPEGStreamingProfileToken;
    public String sH264StreamingProfileToken;
}
