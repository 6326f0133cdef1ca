/*
 * Builds an RTCP receiver report carrying one report block and serializes it. The output is the
 * header byte, packet type, 16-bit length, sender SSRC, then the block and any zero padding to a
 * 4-byte boundary. toBytes also stores the computed length in the length field.
 */
package net.solrovan.android.ONVIF;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

class RtcpReceiverReportPacket {

    byte version;
    byte padding;
    byte count;
    byte payloadType;
    int length;
    int senderSsrc;

    ReceiverReportBlock reportBlock;

    public RtcpReceiverReportPacket(RtspStreamer streamer, int senderSsrc, int ssrc, byte fractionLost, int cumulativeLost, int highestSeq, int jitter, int delaySinceLastSr) {
        this.owner = streamer;
        this.senderSsrc = senderSsrc;
        this.version = 2;
        this.padding = 0;
        this.count = 1;  // report block
        // -55 goes out as the byte 0xC9, 201 unsigned.
        this.payloadType = -55;
        this.reportBlock = new ReceiverReportBlock(this, ssrc, fractionLost, cumulativeLost, highestSeq, jitter, delaySinceLastSr);
    }

    List<Byte> toBytes() {
        List<Byte> retValueB = new ArrayList<Byte>();

        // 2<<6 plus a count of 1 gives 129, bits 10000001: version 2, padding flag clear, one
        // block.
        retValueB.add((byte) ((version << 6) + (padding << 5) + count));

        retValueB.add(payloadType);

        // The added 4 counts the sender SSRC, not the 4-byte header, so length is total words
        // minus one: 4+24 = 28 bytes gives 7 for a 32-byte packet.
        int iLength = 4 + reportBlock.toBytes().size();
        int iPadding = 0;
        if (iLength % 4 != 0)
            iPadding = 4 - iLength % 4;
        iLength += iPadding;
        iLength /= 4;
        length = iLength;

        utility.appendBytes(retValueB, utility.shortToBytes((short) iLength));
        utility.appendBytes(retValueB, utility.intToBytes(senderSsrc));
        retValueB.addAll(reportBlock.toBytes());
        for (int i = 0; i < iPadding; i++)
            retValueB.add((byte) 0);
        return retValueB;
    }

    final RtspStreamer owner;
}
