/*
 * Serializes the SLConfig descriptor: the base class resets the payload, then clearPayload appends
 * one byte, the predefined field.
 */
package net.solrovan.android.mp4;

/**
 * SLConfigDescriptor (tag 6) with the predefined value 2, as MP4 files use it.
 */
public class SLConfigDescriptor extends BaseDescriptor {
    public byte predefined = 2;

    public SLConfigDescriptor() {
        super((byte) 6);
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        payload.add(predefined);
    }
}
