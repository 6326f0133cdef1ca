/*
 * Fills an "mvhd" box in version 0 layout: creation and modification times, timescale, duration,
 * rate, volume, reserved fields, the nine-entry matrix, six pre-defined ints, then the next track
 * id. Only the public fields vary, and the rest keep their defaults.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * Version 0 of this box
 */
public class MovieHeaderBox extends FullBox {
    public int creationTime;
    public int
            modificationTime,
            timescale,
            duration;
    /**
     * 0x00010000 is 1.0 in 16.16 fixed point, and the volume 0x0100 below is 1.0 in 8.8.
     */
    int rate = 0x00010000;
    short volume = 0x0100;
    short reserved = 0;
    int[] reservedInts = {0, 0};
    /**
     * The diagonal entries make an identity matrix. The last entry, 0x40000000, is 1.0 in 2.30
     * fixed point.
     */
    int[] matrix = {0x00010000, 0, 0,
            0, 0x00010000, 0,
            0, 0, 0x40000000};
    int[] preDefined = {0, 0, 0, 0, 0, 0};
    public int nextTrackId;

    public MovieHeaderBox() throws Exception {
        super("mvhd");
        // Callers set the next track id before writing; otherwise -1 is written as it is.
        this.nextTrackId = -1;
        this.version = 0;
        this.flags = new byte[]{0, 0, 0};
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(creationTime));
        utility.writeBytes(payload, utility.bigEndianBytes(modificationTime));
        utility.writeBytes(payload, utility.bigEndianBytes(timescale));
        utility.writeBytes(payload, utility.bigEndianBytes(duration));
        utility.writeBytes(payload, utility.bigEndianBytes(rate));
        utility.writeBytes(payload, utility.bigEndianBytes(volume));
        utility.writeBytes(payload, utility.bigEndianBytes(reserved));
        for (int i : reservedInts) {
            utility.writeBytes(payload, utility.bigEndianBytes(i));
        }
        for (int i : matrix) {
            utility.writeBytes(payload, utility.bigEndianBytes(i));
        }
        for (int i : preDefined) {
            utility.writeBytes(payload, utility.bigEndianBytes(i));
        }
        utility.writeBytes(payload, utility.bigEndianBytes(nextTrackId));
    }
}
