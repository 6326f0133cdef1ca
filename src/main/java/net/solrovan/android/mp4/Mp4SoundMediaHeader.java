/*
 * Writes a sound media header: the version and flags, then the balance and the reserved field,
 * both zero. Neither field has a setter, so every instance writes the same payload.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * The "smhd" box: balance 0 (centre), then a reserved 16-bit field.
 */
public class Mp4SoundMediaHeader extends FullBox {
    short balance = 0;
    short reserved = 0;

    public Mp4SoundMediaHeader() throws Exception {
        super("smhd");
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(balance));
        utility.writeBytes(payload, utility.bigEndianBytes(reserved));
    }
}
