/*
 * Builds an RTCP SDES packet around one SdesChunk for the given SSRC and cname. It serializes as
 * header byte, type, 16-bit length, chunk bytes and zero padding to a 4-byte boundary.
 */
package net.solrovan.android.ONVIF;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

class RtcpSdesPacket {
    /* SDES Packet */

    byte version;
    byte padding;
    byte sourceCount;   //Number of SSRC/CSRC chunk contained in this SDES packet
    byte packetType;
    int length;    // Length of SDES payload in 32-bit words


    SdesChunk sdesChunk;

    public RtcpSdesPacket(RtspStreamer streamer, int ssrc, String cname) {
        this.owner = streamer;
        this.version = 2;
        this.padding = 0;
        this.sourceCount = 1;

        this.packetType = -54;     // 0xCA
        sdesChunk = new SdesChunk(this, ssrc, cname);
    }

    List<Byte> toBytes() {
        List<Byte> retValueB = new ArrayList<Byte>();

        // Version 2 and one source give 129, bits 10000001.
        retValueB.add((byte) ((version << 6) + (padding << 5) + sourceCount));
        retValueB.add(packetType);
        // Length covers only the chunk, rounded up to whole words: a 10-byte chunk gets 2 padding
        // bytes and length 3.
        int iLength = sdesChunk.toBytes().size();
        int iPadding = 0;
        if (iLength % 4 != 0)
            iPadding = 4 - iLength % 4;
        iLength += iPadding;
        iLength /= 4;
        length = iLength;
        utility.appendBytes(retValueB, utility.shortToBytes((short) length));

        retValueB.addAll(sdesChunk.toBytes());


        for (int i = 0; i < iPadding; i++)
            retValueB.add((byte) 0);

        return retValueB;
    }

    final RtspStreamer owner;
}
