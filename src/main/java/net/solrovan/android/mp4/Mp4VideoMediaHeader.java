/*
 * Writes a video media header: the version, the flags, the graphics mode, then the three opcolor
 * values.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * The "vmhd" box: flags 1, graphics mode copy, opcolor 0.
 */
public class Mp4VideoMediaHeader extends FullBox {
    short graphicsMode = 0;
    short[] opColor = {0, 0, 0};

    public Mp4VideoMediaHeader() throws Exception {
        super("vmhd");
        // Replaces FullBox's all-zero flags, because the video header requires the flags to be 1.
        flags = new byte[]{0, 0, 1};
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(graphicsMode));
        for (short s : opColor)
            utility.writeBytes(payload, utility.bigEndianBytes(s));
    }
}
