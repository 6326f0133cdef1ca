/*
 * Writes the sample entry count after the version and flags.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * The "stsd" box: the entry count; the sample entries are its children.
 */
public class Mp4SampleDescriptionBox extends FullBox {
    /**
     * Kept apart from the children, so it must match the number of sample entries added.
     */
    public int entryCount;

    public Mp4SampleDescriptionBox() throws Exception {
        super("stsd");
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(entryCount));
    }
}
