/*
 * Holds one receiver report block and serializes it to bytes for RtcpReceiverReportPacket, which
 * places it after its sender SSRC. Fields go out in declaration order as a fixed 24-byte block.
 */
package net.solrovan.android.ONVIF;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

class ReceiverReportBlock {
    int ssrc;
    byte fractionLost;
    int cumulativeLost;
    int highestSeq;
    int jitter;
    int lastSr;
    int delaySinceLastSr;
    final RtcpReceiverReportPacket owner;

    /**
     * lastSr is not a parameter, so it stays 0 unless assigned directly.
     */
    public ReceiverReportBlock(RtcpReceiverReportPacket packet, int ssrc, byte fractionLost, int cumulativeLost, int highestSeq, int jitter, int delaySinceLastSr) {
        this.owner = packet;
        this.ssrc = ssrc;
        this.fractionLost = fractionLost;
        this.cumulativeLost = cumulativeLost;
        this.highestSeq = highestSeq;
        this.jitter = jitter;
        this.delaySinceLastSr = delaySinceLastSr;
    }

    public List<Byte> toBytes() {
        List<Byte> retValue = new ArrayList<Byte>();
        utility.appendBytes(retValue, utility.intToBytes(ssrc));
        retValue.add(fractionLost);
        byte[] bCumulativeLost = utility.intToBytes(cumulativeLost);
        // Only the last three of cumulativeLost's four bytes are written, so the block is
        // 4+1+3+4×4 = 24 bytes.
        retValue.add(bCumulativeLost[1]);
        retValue.add(bCumulativeLost[2]);
        retValue.add(bCumulativeLost[3]);
        utility.appendBytes(retValue, utility.intToBytes(highestSeq));
        utility.appendBytes(retValue, utility.intToBytes(jitter));
        utility.appendBytes(retValue, utility.intToBytes(lastSr));
        utility.appendBytes(retValue, utility.intToBytes(delaySinceLastSr));
        return retValue;
    }
}
