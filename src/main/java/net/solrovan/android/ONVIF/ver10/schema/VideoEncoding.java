/*
 * Lists the video codecs, matched to the element text by exact constant name.
 */
package net.solrovan.android.ONVIF.ver10.schema;

/**
 * Video encoding of an encoder configuration. Every ONVIF value has a constant: an unknown text
 * would fail the whole response.
 */
public enum VideoEncoding {

    JPEG,
    MPEG4,
    H264

}
