/*
 * Serializes a descriptor with tag 5 whose payload is the stored decoder bytes.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * DecoderSpecificInfo (tag 5): the decoder's own configuration bytes.
 */
public class Mp4EsDescriptor extends BaseDescriptor {
    /**
     * Empty by default, so an unset descriptor writes no payload bytes; setDecoderInfo keeps the
     * given array without copying it.
     */
    byte[] decoderInfo = new byte[0];

    public Mp4EsDescriptor() {
        super((byte) 5);
    }

    public void setDecoderInfo(byte[] info) {
        decoderInfo = info;
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, decoderInfo);
    }
}
