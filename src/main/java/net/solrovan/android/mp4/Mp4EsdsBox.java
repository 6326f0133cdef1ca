/*
 * Serializes an esds box by appending the ES descriptor's bytes after the version and flags.
 */
package net.solrovan.android.mp4;

/**
 * The "esds" box: version, flags, then the ES descriptor.
 */
public class Mp4EsdsBox extends FullBox {
    public ESDescriptor esDescriptor = new ESDescriptor();

    public Mp4EsdsBox() throws Exception {
        super("esds");
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        payload.addAll(esDescriptor.toBytes());
    }
}
