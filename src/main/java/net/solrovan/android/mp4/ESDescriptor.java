/*
 * Fills the payload of descriptor tag 3 with the stream id, a flags byte and the optional fields
 * that each set flag turns on. The complete bytes of the nested DecoderConfigDescriptor and
 * SLConfigDescriptor come last.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * ESDescriptor
 */
public class ESDescriptor extends BaseDescriptor {
    public short esId;
    public boolean streamDependenceFlag;
    public boolean urlFlag;
    public boolean ocrStreamFlag;
    public byte streamPriority;
    public short dependsOnEsId;
    byte urlLength;
    public String url;
    public short ocrEsId;
    public DecoderConfigDescriptor decoderConfig = new DecoderConfigDescriptor();
    public SLConfigDescriptor slConfig = new SLConfigDescriptor();

    public ESDescriptor() {
        super((byte) 3);
    }

    @Override
    public void clearPayload() {
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(esId));
        // Bits 7, 6 and 5 carry the three flags, and the low five bits carry the priority. For
        // example, only urlFlag with priority 3 gives 0x40 | 0x03 = 0x43.
        byte by = (byte) ((this.streamDependenceFlag ? 1 : 0) << 7);
        by |= (byte) ((this.urlFlag ? 1 : 0) << 6);
        by |= (byte) ((this.ocrStreamFlag ? 1 : 0) << 5);
        by |= 0x1F & this.streamPriority;
        payload.add(by);
        if (streamDependenceFlag)
            utility.writeBytes(payload, utility.bigEndianBytes(dependsOnEsId));
        if (urlFlag) {
            // url must be set whenever urlFlag is true. The length byte counts characters while
            // the written text is url.getBytes(), so the two match when each character encodes to
            // one byte.
            urlLength = (byte) url.length();
            payload.add(urlLength);
            utility.writeBytes(payload, url.getBytes());
        }
        if (ocrStreamFlag)
            utility.writeBytes(payload, utility.bigEndianBytes(ocrEsId));
        payload.addAll(decoderConfig.toBytes());
        payload.addAll(slConfig.toBytes());
    }

}
