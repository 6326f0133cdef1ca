/*
 * Names three audio encodings plus an UNKNOWN constant.
 */
package net.solrovan.android.ONVIF;

public enum AudioEncoding {
    G711_µ_Law, G711_A_Law, mpeg4_generic, UNKNOWN
}
