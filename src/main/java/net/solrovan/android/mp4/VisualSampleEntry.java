/*
 * Fills the visual part of a sample entry after the bytes from super.clearPayload. The fields are
 * pre-defined and reserved values, width and height, both resolutions, frame count, the 32-byte
 * compressor name, depth and a final pre-defined short. setCompressorName fills the name array,
 * and clearPayload copies it whole.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

public class VisualSampleEntry extends SampleEntry {
    public short width, height;
    short preDefined1=0;
    final short reservedShort=0;
    int[] preDefined2 = {0, 0, 0};

    /**
     * 0x48 << 16 is 72 in 16.16 fixed point, or 0x00480000.
     */
    int horizResolution = 0x48<<16;
    int vertResolution = 0x48<<16;

    final int reservedInt=0;
    short frameCount=1;
    // The first byte is to stores the length.  So we have only 31 bytes in total
    byte[] compressorName=new byte[32];
    short depth = 0x18;
    short preDefined3=-1;
    public VisualSampleEntry(String t) throws Exception {
        super(t);
    }
    public void setCompressorName(String c) throws Exception
    {
        // This rejects 31 or more encoded bytes, so at most 30 pass. The length byte plus the text
        // must fit in 32 bytes.
        if (c.getBytes().length>=31)
            throw new Exception("The compressorname must have less than 31 characters.  The current one is: " + c);
        byte[] b = c.getBytes();
        // For example, "abc" makes the array start 3, 'a', 'b', 'c', and a fresh array holds zeros
        // after that.
        compressorName[0]=(byte)b.length;
        for (int i = 0; i < b.length && i + 1 < compressorName.length; i++) {
            compressorName[i + 1] = b[i];
        }
    }
    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(preDefined1));
        utility.writeBytes(payload, utility.bigEndianBytes(reservedShort));
        for (int i : preDefined2) {
            utility.writeBytes(payload, utility.bigEndianBytes(i));
        }
        utility.writeBytes(payload, utility.bigEndianBytes(width));
        utility.writeBytes(payload, utility.bigEndianBytes(height));
        utility.writeBytes(payload, utility.bigEndianBytes(horizResolution));
        utility.writeBytes(payload, utility.bigEndianBytes(vertResolution));
        utility.writeBytes(payload, utility.bigEndianBytes(reservedInt));
        utility.writeBytes(payload, utility.bigEndianBytes(frameCount));
        // All 32 bytes are written whatever the name length, so this part of the entry keeps a
        // fixed size.
        for (byte b : compressorName) {
            payload.add(b);
        }
        utility.writeBytes(payload, utility.bigEndianBytes(depth));
        utility.writeBytes(payload, utility.bigEndianBytes(preDefined3));

    }

}
