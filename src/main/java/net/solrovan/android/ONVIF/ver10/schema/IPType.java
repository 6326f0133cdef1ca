/*
 * Only these two kinds are defined, and IPAddress.toString tests for IPv6.
 */
package net.solrovan.android.ONVIF.ver10.schema;

/**
 * Kind of an IP address. The constants are spelled as the ONVIF values.
 */
public enum IPType {

    IPv4,
    IPv6

}
