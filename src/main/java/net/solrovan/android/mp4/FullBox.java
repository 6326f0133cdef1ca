/*
 * Writes a box header extension: one version byte and three flag bytes ahead of a subclass's own
 * fields.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * A box whose payload starts with a one-byte version and three bytes of flags.
 */
public class FullBox extends Box {
    public byte version;
    public byte[] flags = new byte[3];

    public FullBox(String type) throws Exception {
        super(type);
    }

    @Override
    public void clearPayload() {
        // super.clearPayload runs first, so version and flags follow what Box writes, and
        // subclasses append their fields after them.
        super.clearPayload();
        payload.add(version);
        utility.writeBytes(payload, flags);
    }
}
