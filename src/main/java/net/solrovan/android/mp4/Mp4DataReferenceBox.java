/*
 * Writes the data reference count after the version and flags.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * The "dref" box: the entry count; the entries are its children.
 */
public class Mp4DataReferenceBox extends FullBox {
    /**
     * Set separately from the children; it must equal the number of child entries.
     */
    public int entryCount;

    public Mp4DataReferenceBox() throws Exception {
        super("dref");
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(entryCount));
    }
}
