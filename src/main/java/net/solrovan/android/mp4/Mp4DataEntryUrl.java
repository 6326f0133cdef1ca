/*
 * Serializes a data entry box of the type the caller passes.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * A data entry ("url "): version 0, then data as the 24-bit flags; flag 1 means the media data
 * is in this file, so no location follows.
 */
public class Mp4DataEntryUrl extends Box {
    public byte[] data = new byte[3];

    public Mp4DataEntryUrl(String type) throws Exception {
        super(type);
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        // Box has no version field, so the zero version byte is written here before the flags.
        payload.add((byte) 0);
        utility.writeBytes(payload, data);
    }
}
