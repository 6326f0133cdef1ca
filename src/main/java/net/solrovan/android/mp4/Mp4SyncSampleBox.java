/*
 * Serializes a sync sample table whose entry count comes from the list size.
 */
package net.solrovan.android.mp4;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

/**
 * The "stss" box: the entry count, then the 1-based numbers of the sync samples.
 */
public class Mp4SyncSampleBox extends FullBox {
    /**
     * With a key frame every 30 samples from the first, the list is 1, 31, 61; samples not listed
     * are not sync samples.
     */
    public List<Integer> sampleNumbers = new ArrayList<Integer>();

    public Mp4SyncSampleBox() throws Exception {
        super("stss");
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(sampleNumbers.size()));
        for (int n : sampleNumbers)
            utility.writeBytes(payload, utility.bigEndianBytes(n));
    }
}
