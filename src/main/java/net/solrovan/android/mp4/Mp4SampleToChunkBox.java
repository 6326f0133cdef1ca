/*
 * Serializes a sample-to-chunk table, with the entry count taken from the list.
 */
package net.solrovan.android.mp4;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

/**
 * The "stsc" box: the entry count, then first chunk, samples per chunk and sample description
 * index per entry.
 */
public class Mp4SampleToChunkBox extends FullBox {
    public List<Mp4SampleToChunkEntry> entries = new ArrayList<Mp4SampleToChunkEntry>();

    public Mp4SampleToChunkBox() throws Exception {
        super("stsc");
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(entries.size()));
        // Each entry holds from its first chunk up to the next entry's: entries (1, 10, 1) and (5,
        // 4, 1) give chunks 1 to 4 ten samples each and chunk 5 onward four each.
        for (Mp4SampleToChunkEntry e : entries) {
            utility.writeBytes(payload, utility.bigEndianBytes(e.firstChunk));
            utility.writeBytes(payload, utility.bigEndianBytes(e.samplesPerChunk));
            utility.writeBytes(payload, utility.bigEndianBytes(e.sampleDescriptionIndex));
        }
    }
}
