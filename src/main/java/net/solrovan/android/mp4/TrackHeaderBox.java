/*
 * Fills a "tkhd" box in version 0 layout: the times, track id, duration, reserved fields, layer,
 * alternate group, volume, the nine-entry matrix, then width and height. The writes follow
 * declaration order, so reordering them changes the layout of the output.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

public class TrackHeaderBox extends FullBox {
    public int creationTime, modificationTime, trackId;
    int reserved1 = 0;
    public int duration;
    int[] reserved2 = {0, 0};
    short layer = 0;
    short alternateGroup = 0;
    /**
     * 0x0100 is 1.0 in 8.8 fixed point.
     */
    public short volume = 0x0100;
    short reserved3 = 0;
    int[] matrix = {0x00010000, 0, 0,
            0, 0x00010000, 0,
            0, 0, 0x40000000};
    public int width, height;

    public TrackHeaderBox() throws Exception {
        super("tkhd");
        version = 0;
        // The flags value 7 sets the three lowest flag bits.
        flags = new byte[]{0, 0, 7};
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(creationTime));
        utility.writeBytes(payload, utility.bigEndianBytes(modificationTime));
        utility.writeBytes(payload, utility.bigEndianBytes(trackId));
        utility.writeBytes(payload, utility.bigEndianBytes(reserved1));
        utility.writeBytes(payload, utility.bigEndianBytes(duration));
        for (int i : reserved2) {
            utility.writeBytes(payload, utility.bigEndianBytes(i));
        }
        utility.writeBytes(payload, utility.bigEndianBytes(layer));
        utility.writeBytes(payload, utility.bigEndianBytes(alternateGroup));
        utility.writeBytes(payload, utility.bigEndianBytes(volume));
        utility.writeBytes(payload, utility.bigEndianBytes(reserved3));
        for (int i : matrix) {
            utility.writeBytes(payload, utility.bigEndianBytes(i));
        }
        // width and height are written as the raw ints given, with no scaling here.
        utility.writeBytes(payload, utility.bigEndianBytes(width));
        utility.writeBytes(payload, utility.bigEndianBytes(height));
    }
}
