/*
 * Serializes a chunk offset table after the version and flags.
 */
package net.solrovan.android.mp4;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

/**
 * The "stco" box: the entry count, then each chunk's 32-bit offset from the start of the file.
 */
public class Mp4ChunkOffsetBox extends FullBox {
    public List<Integer> chunkOffsets = new ArrayList<Integer>();

    public Mp4ChunkOffsetBox() throws Exception {
        super("stco");
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        // The count comes from the list size, so it always matches; offsets [40, 5000] write 2, 40
        // and 5000.
        utility.writeBytes(payload, utility.bigEndianBytes(chunkOffsets.size()));
        for (int offset : chunkOffsets)
            utility.writeBytes(payload, utility.bigEndianBytes(offset));
    }
}
