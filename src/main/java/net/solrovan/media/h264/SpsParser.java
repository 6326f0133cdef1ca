/*
 * Decodes the frame width and height of an H.264 stream from its sequence parameter set. The
 * constructor strips the header byte and the emulation prevention bytes into rbsp, then parse
 * walks the syntax in order with bits, ue and se, which share the bitPosition cursor. Every field
 * must be read, even the ones that are skipped, to reach the size fields.
 */
package net.solrovan.media.h264;

import java.util.List;

/**
 * Reads the picture size from an H.264 sequence parameter set (H.264 7.3.2.1),
 * given with its NAL header byte. A short or damaged SPS leaves the fields it could not reach at 0.
 */
public class SpsParser {
    public int width, height;

    byte[] rbsp;
    int bitPosition;

    public SpsParser(List<Byte> sps) {
        // Drop the NAL header byte and the emulation prevention byte 03 after each 00 00.
        rbsp = new byte[Math.max(sps.size() - 1, 0)];
        // zeros counts consecutive 00 bytes; a 03 after two or more of them is dropped and the
        // count restarts, so 00 00 03 01 becomes 00 00 01. The array keeps its full size, so any
        // unused slots at the tail stay 0.
        int length = 0, zeros = 0;
        for (int i = 1; i < sps.size(); i++) {
            byte b = sps.get(i);
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            zeros = b == 0 ? zeros + 1 : 0;
            rbsp[length++] = b;
        }
        // The bit readers index rbsp directly, so running off its end throws here. Width and
        // height are both assigned only at the end of parse, so they are set together or not at
        // all.
        try {
            parse();
        } catch (ArrayIndexOutOfBoundsException ex) {
            // the SPS ended early
        }
    }

    void parse() {
        int profileIdc = bits(8);
        bits(16); // constraint flags, level_idc
        ue(); // seq_parameter_set_id
        int chromaFormatIdc = 1;
        boolean separateColourPlane = false;
        // Only these profiles carry the chroma format, bit depth and scaling fields; every other
        // profile keeps chromaFormatIdc 1, which is 4:2:0.
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244 || profileIdc == 44
                || profileIdc == 83 || profileIdc == 86 || profileIdc == 118 || profileIdc == 128 || profileIdc == 138
                || profileIdc == 139 || profileIdc == 134 || profileIdc == 135) {
            chromaFormatIdc = ue();
            if (chromaFormatIdc == 3)
                separateColourPlane = bits(1) == 1;
            ue(); // bit_depth_luma_minus8
            ue(); // bit_depth_chroma_minus8
            bits(1); // qpprime_y_zero_transform_bypass_flag
            if (bits(1) == 1) { // seq_scaling_matrix_present_flag
                // There are eight scaling lists, or twelve for 4:4:4; the first six are 4x4 lists
                // with 16 entries, and the rest are 8x8 lists with 64.
                for (int i = 0; i < (chromaFormatIdc != 3 ? 8 : 12); i++) {
                    if (bits(1) == 1)
                        skipScalingList(i < 6 ? 16 : 64);
                }
            }
        }
        ue(); // log2_max_frame_num_minus4
        int picOrderCntType = ue();
        // Type 2 has no extra fields.
        if (picOrderCntType == 0) {
            ue(); // log2_max_pic_order_cnt_lsb_minus4
        } else if (picOrderCntType == 1) {
            bits(1); // delta_pic_order_always_zero_flag
            se(); // offset_for_non_ref_pic
            se(); // offset_for_top_to_bottom_field
            int cycle = ue();
            for (int i = 0; i < cycle; i++)
                se();
        }
        ue(); // max_num_ref_frames
        bits(1); // gaps_in_frame_num_value_allowed_flag
        // Both sizes are coded minus one, in macroblocks of 16 samples.
        int widthInMbs = ue() + 1;
        int heightInMapUnits = ue() + 1;
        int frameMbsOnly = bits(1);
        if (frameMbsOnly == 0)
            bits(1); // mb_adaptive_frame_field_flag
        bits(1); // direct_8x8_inference_flag
        int cropLeft = 0, cropRight = 0, cropTop = 0, cropBottom = 0;
        if (bits(1) == 1) {
            cropLeft = ue();
            cropRight = ue();
            cropTop = ue();
            cropBottom = ue();
        }
        // Crop units in samples: 4:2:0 halves both directions, 4:2:2 only the width.
        int cropUnitX = 1, cropUnitY = 2 - frameMbsOnly;
        if (chromaFormatIdc != 0 && !separateColourPlane) {
            cropUnitX = chromaFormatIdc == 3 ? 1 : 2;
            cropUnitY *= chromaFormatIdc == 1 ? 2 : 1;
        }
        // Example, 1080p in 4:2:0 with frame coding: 120 and 68 macroblocks with cropBottom 4 give
        // width 120*16 = 1920 and height 68*16 - 2*4 = 1080.
        width = widthInMbs * 16 - cropUnitX * (cropLeft + cropRight);
        height = (2 - frameMbsOnly) * heightInMapUnits * 16 - cropUnitY * (cropTop + cropBottom);
    }

    void skipScalingList(int size) {
        int lastScale = 8, nextScale = 8;
        for (int j = 0; j < size; j++) {
            // Deltas wrap modulo 256. Once nextScale reaches 0, no more deltas are read, and the
            // rest of the list repeats lastScale.
            if (nextScale != 0)
                nextScale = (lastScale + se() + 256) % 256;
            lastScale = nextScale == 0 ? lastScale : nextScale;
        }
    }

    int bits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            // Reads the most significant bit first: bitPosition >> 3 picks the byte, and 7 minus
            // its low three bits picks the bit within it.
            value = (value << 1) | ((rbsp[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1);
            bitPosition++;
        }
        return value;
    }

    int ue() {
        int leadingZeros = 0;
        while (bits(1) == 0)
            leadingZeros++;
        // Exp-Golomb: count the zeros up to the first 1, then read that many more bits. The bits
        // 00111 give 2 zeros and the suffix 3, so (1<<2)-1+3 = 6; a single 1 gives 0.
        return (1 << leadingZeros) - 1 + bits(leadingZeros);
    }

    int se() {
        int value = ue();
        // Maps the ue codes 1, 2, 3, 4 to 1, -1, 2, -2: odd codes are positive.
        return (value & 1) == 1 ? (value + 1) / 2 : -(value / 2);
    }
}
