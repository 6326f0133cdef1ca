/*
 * Lists the stream transports, using each constant's name as its text in both directions.
 */
package net.solrovan.android.ONVIF.ver10.schema;

/**
 * Transport of a media stream. The constant names are the ONVIF values and the texts of the
 * transport spinners.
 */
public enum TransportProtocol {

    UDP,
    TCP,
    RTSP,
    HTTP;

    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException on a text that is no constant name.
     */
    public static TransportProtocol fromValue(String v) {
        // Matching is exact and case-sensitive, so fromValue("udp") throws; a null text throws
        // NullPointerException.
        return valueOf(v);
    }

}
