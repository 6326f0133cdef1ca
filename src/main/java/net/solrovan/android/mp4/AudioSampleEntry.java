/*
 * Appends the audio fields of a sample entry after the bytes added by super.clearPayload. They go
 * in fixed order: two reserved ints, channel count, sample size, a pre-defined short, a reserved
 * short, then the sample rate.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

public class AudioSampleEntry extends SampleEntry {
    int[] reserved = {0, 0};
    short channelCount = 2;
    short sampleSize = 0;
    short preDefined = 0;
    final short reservedShort=0;
    /**
     * The rate sits in the upper 16 bits, so 8000 << 16 is 0x1F400000.
     */
    int sampleRate = 8000 << 16;
    public AudioSampleEntry(String t) throws Exception {
        super(t);
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        for (int i : reserved) {
            utility.writeBytes(payload, utility.bigEndianBytes(i));
        }
        utility.writeBytes(payload, utility.bigEndianBytes(channelCount));
        utility.writeBytes(payload, utility.bigEndianBytes(sampleSize));
        utility.writeBytes(payload, utility.bigEndianBytes(preDefined));
        utility.writeBytes(payload, utility.bigEndianBytes(reservedShort));
        utility.writeBytes(payload, utility.bigEndianBytes(sampleRate));
    }
}
