/*
 * Fills the payload of descriptor tag 4 with the object type, a packed stream byte, the buffer
 * size and two bitrates. The bytes of each nested descriptor follow, and each nested toBytes adds
 * its own tag and size.
 */
package net.solrovan.android.mp4;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

/**
 * DecoderConfigDescriptor
 */
public class DecoderConfigDescriptor extends BaseDescriptor {
    public byte objectTypeIndication;
    public byte streamType;
    public boolean upStream;
    public int
            bufferSizeDB,
            maxBitrate,
            avgBitrate;
    public List<Mp4EsDescriptor> decoderSpecificInfos = new ArrayList<Mp4EsDescriptor>();
    public List<ExtraDescriptor> extraDescriptors = new ArrayList<ExtraDescriptor>();
    public DecoderConfigDescriptor() {
        super((byte)4);
    }
    @Override
    public void clearPayload() {
        super.clearPayload();
        payload.add(objectTypeIndication);
        // streamType fills the upper six bits, the up-stream flag fills bit 1, and bit 0 is always
        // set. For example, streamType 5 that is not up-stream gives 0x14 | 0x01 = 0x15.
        byte by= (byte) (streamType<<2);
        by |= upStream?(byte)0x02:(byte)0x00;
        by |= (byte) 1;
        payload.add(by);
        byte[] bs = utility.bigEndianBytes(bufferSizeDB);
        // Skipping index 0 keeps only the later bytes. A four-byte value therefore gives its low
        // three bytes as a 24-bit field.
        for (int i = 1; i < bs.length; i++) {
            payload.add(bs[i]);
        }
        utility.writeBytes(payload, utility.bigEndianBytes(maxBitrate));
        utility.writeBytes(payload, utility.bigEndianBytes(avgBitrate));
        for (Mp4EsDescriptor decoderSpecificInfo : decoderSpecificInfos) {
            payload.addAll( decoderSpecificInfo.toBytes());
        }
        for (ExtraDescriptor extraDescriptor : extraDescriptors) {
            payload.addAll(extraDescriptor.toBytes());
        }
    }

}
