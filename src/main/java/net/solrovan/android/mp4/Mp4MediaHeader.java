/*
 * Writes a media header: after the version and flags come the creation time, modification time,
 * timescale, duration, language and a pre-defined zero, in that order.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * The "mdhd" box, version 0, with the language "und".
 */
public class Mp4MediaHeader extends FullBox {
    /**
     * duration counts timescale units: a timescale of 90000 with a duration of 900000 means ten
     * seconds.
     */
    public int creationTime, modificationTime, timescale, duration;
    /**
     * "und" packed as three 5-bit letters (each minus 0x60) after a zero pad bit.
     */
    short language = 0x55C4;
    short preDefined = 0;

    public Mp4MediaHeader() throws Exception {
        super("mdhd");
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(creationTime));
        utility.writeBytes(payload, utility.bigEndianBytes(modificationTime));
        utility.writeBytes(payload, utility.bigEndianBytes(timescale));
        utility.writeBytes(payload, utility.bigEndianBytes(duration));
        utility.writeBytes(payload, utility.bigEndianBytes(language));
        utility.writeBytes(payload, utility.bigEndianBytes(preDefined));
    }
}
