/*
 * Fills an "stsz" box with the shared sample size and the sample count. A per-sample size table
 * follows only when the shared size is 0.
 */
package net.solrovan.android.mp4;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

/**
 * SampleSizeBox
 */
public class SampleSizeBox extends FullBox {
    public int sampleSize, sampleCount;
    public List<Integer> sampleSizes = new ArrayList<Integer>();
    public SampleSizeBox() throws Exception {
        super("stsz");
        this.version = 0;
    }

    @Override
    public void clearPayload() {
        try {
            super.clearPayload();
            utility.writeBytes(payload, utility.bigEndianBytes(sampleSize));
            utility.writeBytes(payload, utility.bigEndianBytes(sampleCount));
            // With sampleSize 0, count 3 and sizes [10, 20, 30], five ints are written: 0, 3, 10,
            // 20, 30. A nonzero sampleSize writes only two ints and ignores sampleSizes.
            if (sampleSize==0) {
                // A mismatch throws from clearPayload and is rethrown unchecked by sneakyThrow.
                if (sampleCount != sampleSizes.size())
                    throw new Exception("sample_count must equal to the count of sample size list in SampleSizeBox.  Currenlty sample_count: " + sampleCount + ", count of sample size list:" + sampleSizes.size());
                for (int i :sampleSizes) {
                    utility.writeBytes(payload, utility.bigEndianBytes(i));
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
