/*
 * Three kinds, read into the Type field of NetworkHost.
 */
package net.solrovan.android.ONVIF.ver10.schema;

/**
 * Kind of a network host. The constants are spelled as the ONVIF values; toString gives the same
 * text.
 */
public enum NetworkHostType {

    IPv4,
    IPv6,
    DNS

}
