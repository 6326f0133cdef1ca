/*
 * Serializes an SSRC and its CNAME into a byte list: the SSRC bytes, item type 1, a one-byte
 * length, the name's bytes, then a zero END byte.
 */
package net.solrovan.android.ONVIF;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

/**
 * One SDES chunk: the SSRC, a CNAME item (type 1, length, text) and the END item (0).
 */
class SdesChunk {
    int ssrc;
    String cname;

    SdesChunk(RtcpSdesPacket packet, int ssrc, String cname) {
        this.ssrc = ssrc;
        this.cname = cname;
    }

    List<Byte> toBytes() {
        List<Byte> retValue = new ArrayList<Byte>();
        utility.appendBytes(retValue, utility.intToBytes(ssrc));
        // getBytes uses the platform default charset, so the length byte counts encoded bytes, not
        // characters.
        byte[] bName = cname.getBytes();
        retValue.add((byte) 1);
        retValue.add((byte) bName.length);
        utility.appendBytes(retValue, bName);
        retValue.add((byte) 0);
        return retValue;
    }
}
