/*
 * Only these two names are defined, so any other text has no matching constant.
 */
package net.solrovan.android.ONVIF.ver10.schema;

/**
 * Duplex of a network link. The constants are spelled as the ONVIF values, which simple-xml reads
 * and writes by name.
 */
public enum Duplex {

    Full,
    Half

}
