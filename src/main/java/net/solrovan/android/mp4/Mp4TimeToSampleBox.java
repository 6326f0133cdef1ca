/*
 * Serializes a time-to-sample table, writing the list size as the count.
 */
package net.solrovan.android.mp4;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

/**
 * The "stts" box: the entry count, then sample count and sample delta per entry.
 */
public class Mp4TimeToSampleBox extends FullBox {
    public List<Mp4TimeToSampleEntry> entries = new ArrayList<Mp4TimeToSampleEntry>();

    public Mp4TimeToSampleBox() throws Exception {
        super("stts");
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(entries.size()));
        // Deltas are in the media timescale: 300 samples with a delta of 3000 at a timescale of
        // 90000 cover ten seconds at 30 frames a second.
        for (Mp4TimeToSampleEntry e : entries) {
            utility.writeBytes(payload, utility.bigEndianBytes(e.sampleCount));
            utility.writeBytes(payload, utility.bigEndianBytes(e.sampleDelta));
        }
    }
}
