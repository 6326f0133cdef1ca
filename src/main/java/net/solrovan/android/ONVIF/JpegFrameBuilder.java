package net.solrovan.android.ONVIF;

import java.io.ByteArrayOutputStream;

/**
 * Rebuilds a JPEG file from an RTP/JPEG frame (RFC 2435): the headers the RTP payload leaves out,
 * then the scan data, then EOI.
 */
class JpegFrameBuilder {
    // Tables of JPEG Annex K, quantisation in natural order.
    static final int[] LUMA_QUANT = {
            16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
            14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
            18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
            49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99};
    static final int[] CHROMA_QUANT = {
            17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99,
            24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99};
    static final int[] DC_LUMA_BITS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
    static final int[] DC_CHROMA_BITS = {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
    static final int[] DC_VALUES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    static final int[] AC_LUMA_BITS = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d};
    static final int[] AC_LUMA_VALUES = {
            0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
            0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
            0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
            0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
            0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
            0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
            0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
            0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
            0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
            0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
            0xf9, 0xfa};
    static final int[] AC_CHROMA_BITS = {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77};
    static final int[] AC_CHROMA_VALUES = {
            0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
            0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
            0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
            0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
            0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
            0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
            0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
            0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
            0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
            0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
            0xf9, 0xfa};

    /**
     * The JPEG headers for one frame. tables holds the in-band quantisation tables (zig-zag order,
     * 64 bytes each) when q is 128 or more, else null.
     */
    static byte[] makeHeaders(int type, int q, int width, int height, byte[] tables, int restartInterval) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        byte[] luma = new byte[64], chroma = new byte[64];
        if (q >= 128 && tables != null) {
            System.arraycopy(tables, 0, luma, 0, 64);
            System.arraycopy(tables, tables.length >= 128 ? 64 : 0, chroma, 0, 64);
        } else {
            // RFC 2435 appendix A: scale the tables by q, written in zig-zag order.
            int factor = Math.max(1, Math.min(99, q));
            int scale = factor < 50 ? 5000 / factor : 200 - factor * 2;
            int[] zigzag = zigzag();
            for (int i = 0; i < 64; i++) {
                luma[i] = (byte) Math.max(1, Math.min(255, (LUMA_QUANT[zigzag[i]] * scale + 50) / 100));
                chroma[i] = (byte) Math.max(1, Math.min(255, (CHROMA_QUANT[zigzag[i]] * scale + 50) / 100));
            }
        }
        writeMarker(out, 0xDB, 2 + 2 * 65);
        out.write(0);
        out.write(luma, 0, 64);
        out.write(1);
        out.write(chroma, 0, 64);
        if (restartInterval != 0) {
            writeMarker(out, 0xDD, 4);
            out.write(restartInterval >> 8);
            out.write(restartInterval);
        }
        writeMarker(out, 0xC0, 17);
        out.write(8);
        out.write(height >> 8);
        out.write(height);
        out.write(width >> 8);
        out.write(width);
        out.write(3);
        out.write(0);
        out.write((type & 0x3f) == 0 ? 0x21 : 0x22);
        out.write(0);
        out.write(1);
        out.write(0x11);
        out.write(1);
        out.write(2);
        out.write(0x11);
        out.write(1);
        writeHuffman(out, 0x00, DC_LUMA_BITS, DC_VALUES);
        writeHuffman(out, 0x10, AC_LUMA_BITS, AC_LUMA_VALUES);
        writeHuffman(out, 0x01, DC_CHROMA_BITS, DC_VALUES);
        writeHuffman(out, 0x11, AC_CHROMA_BITS, AC_CHROMA_VALUES);
        writeMarker(out, 0xDA, 12);
        out.write(3);
        out.write(0);
        out.write(0x00);
        out.write(1);
        out.write(0x11);
        out.write(2);
        out.write(0x11);
        out.write(0);
        out.write(63);
        out.write(0);
        return out.toByteArray();
    }

    /**
     * zigzag()[i] is the natural-order index of the i-th coefficient in zig-zag order.
     */
    static int[] zigzag() {
        int[] order = new int[64];
        int row = 0, column = 0;
        for (int i = 0; i < 64; i++) {
            order[i] = row * 8 + column;
            if ((row + column) % 2 == 0) {
                if (column == 7)
                    row++;
                else if (row == 0)
                    column++;
                else {
                    row--;
                    column++;
                }
            } else {
                if (row == 7)
                    column++;
                else if (column == 0)
                    row++;
                else {
                    row++;
                    column--;
                }
            }
        }
        return order;
    }

    static void writeMarker(ByteArrayOutputStream out, int marker, int length) {
        out.write(0xFF);
        out.write(marker);
        out.write(length >> 8);
        out.write(length);
    }

    static void writeHuffman(ByteArrayOutputStream out, int classAndId, int[] bits, int[] values) {
        writeMarker(out, 0xC4, 3 + 16 + values.length);
        out.write(classAndId);
        for (int b : bits)
            out.write(b);
        for (int v : values)
            out.write(v);
    }
}
