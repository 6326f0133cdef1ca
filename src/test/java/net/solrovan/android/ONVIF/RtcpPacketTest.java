/*
 * Checks that a receiver report and an SDES packet serialize to exact big-endian bytes, comparing
 * what toBytes returns as the lowercase hex string built by the helper below.
 */
package net.solrovan.android.ONVIF;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * RTCP packets in network byte order, as RFC 3550 lays them out.
 */
public class RtcpPacketTest {

    @Test
    public void receiverReportAndSdesAreBigEndianWithTypeAndLength() {
        // The total is (7 + 1) words, which is 32 bytes. The last constructor argument fills the
        // final word, and the word before it is written as zero.
        RtcpReceiverReportPacket rr = new RtcpReceiverReportPacket(null, 0x11223344, 0x55667788, (byte) 0x0A,
                0x00ABCDEF, 0x00010203, 0x40, 0x01020304);
        // V=2 RC=1, PT=201, length 7 words, sender SSRC, then the 24-byte block with a 24-bit lost count.
        assertEquals("81c90007 11223344 55667788 0a abcdef 00010203 00000040 00000000 01020304".replace(" ", ""), hex(rr.toBytes()));

        // V=2 SC=1, PT=202, length 3 words: SSRC, CNAME item, END, padded to 4 bytes.
        RtcpSdesPacket sdes = new RtcpSdesPacket(null, 0x01020304, "ab");
        // The SDES packet is 16 bytes: 4 of header, 4 of SSRC, 2 of item header, 2 of text, 1 END
        // byte and 3 zero bytes of padding.
        assertEquals("81ca0003 01020304 0102 6162 00 000000".replace(" ", ""), hex(sdes.toBytes()));
    }

    private static String hex(List<Byte> bytes) {
        StringBuilder sb = new StringBuilder();
        // %02x on a Byte prints its unsigned value, so -1 becomes "ff" rather than a sign-extended
        // string.
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
