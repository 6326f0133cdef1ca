/*
 * Declares the mdat box type with no payload of its own.
 */
package net.solrovan.android.mp4;

/**
 * The "mdat" box; its data are the files Box.writeTo copies.
 */
public class Mp4MediaDataBox extends Box {
    public Mp4MediaDataBox() throws Exception {
        super("mdat");
    }
}
