/*
 * Writes the fields that every sample entry box starts with; subclasses build on the payload laid
 * out here.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * Base of the sample entries: six reserved zero bytes, then the data reference index.
 */
public class SampleEntry extends Box {
    public short dataReferenceIndex;

    public SampleEntry(String type) throws Exception {
        super(type);
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, new byte[6]);
        // Two bytes, high byte first: index 1 becomes 00 01.
        utility.writeBytes(payload, utility.bigEndianBytes(dataReferenceIndex));
    }
}
