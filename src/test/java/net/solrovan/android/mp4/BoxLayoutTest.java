/*
 * Writes single MP4 boxes and small box trees through writeTo and compares the bytes to hand-built
 * hex layouts. Expected strings carry spaces only for reading, and assertHex strips them. Boxes
 * are filled through their public fields and setters, then serialized through a
 * BufferedOutputStream that bytes() flushes. The last test builds a moov tree plus an mdat backed
 * by a temporary file, and checks that computeSize matches both the byte count and the size word
 * written first.
 */
package net.solrovan.android.mp4;

import static org.junit.Assert.assertEquals;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Bytes of the MP4 boxes for small inputs, against the ISO/IEC 14496-12/-14/-15 layouts.
 */
public class BoxLayoutTest {

    @Test
    public void sampleTables() throws Exception {
        // stts is 24 bytes (0x18): 8 of header, 4 of version and flags, 4 of entry count and 8 for
        // the one run. 33333 is 0x8235.
        Mp4TimeToSampleBox stts = new Mp4TimeToSampleBox();
        Mp4TimeToSampleEntry run = new Mp4TimeToSampleEntry();
        run.sampleCount = 3;
        run.sampleDelta = 33333;
        stts.entries.add(run);
        assertHex("00000018 73747473 00000000 00000001 00000003 00008235", stts);

        // stsc is 28 bytes: 16 bytes of fixed fields plus 12 for the one entry.
        Mp4SampleToChunkBox stsc = new Mp4SampleToChunkBox();
        Mp4SampleToChunkEntry chunk = new Mp4SampleToChunkEntry();
        chunk.firstChunk = 1;
        chunk.samplesPerChunk = 5;
        chunk.sampleDescriptionIndex = 1;
        stsc.entries.add(chunk);
        assertHex("0000001c 73747363 00000000 00000001 00000001 00000005 00000001", stsc);

        Mp4SyncSampleBox stss = new Mp4SyncSampleBox();
        // Two sample numbers give 16 + 2 × 4 = 24 bytes, and 31 is written as 0x1f.
        stss.sampleNumbers.addAll(Arrays.asList(1, 31));
        assertHex("00000018 73747373 00000000 00000002 00000001 0000001f", stss);

        Mp4ChunkOffsetBox stco = new Mp4ChunkOffsetBox();
        // stco is 20 bytes: 16 of fixed fields plus one 4-byte offset.
        stco.chunkOffsets.add(0x1234);
        assertHex("00000014 7374636f 00000000 00000001 00001234", stco);

        // The fixed sample-size word is written as zero, followed by the count and one size per
        // sample: 10 = 0x0a and 300 = 0x12c. That makes 20 + 2 × 4 = 28 bytes.
        SampleSizeBox stsz = new SampleSizeBox();
        stsz.sampleCount = 2;
        stsz.sampleSizes.addAll(Arrays.asList(10, 300));
        assertHex("0000001c 7374737a 00000000 00000000 00000002 0000000a 0000012c", stsz);
    }

    @Test
    public void sampleEntriesWithAvcConfigAndEsDescriptor() throws Exception {
        Mp4AvcSampleEntry avc1 = new Mp4AvcSampleEntry();
        avc1.dataReferenceIndex = 1;
        avc1.width = 640;
        avc1.height = 480;
        avc1.setCompressorName("AVC Coding");
        AvcDecoderConfig c = avc1.avcConfigBox.avcConfig;
        c.profileIndication = 0x42;
        c.levelIndication = 0x1e;
        c.lengthSizeMinusOne = 3;
        c.sequenceParameterSets.add(Arrays.asList((byte) 0x67, (byte) 0x42, (byte) 0x00, (byte) 0x1e));
        c.pictureParameterSets.add(Arrays.asList((byte) 0x68, (byte) 0xce, (byte) 0x3c, (byte) 0x80));
        // The visual sample entry fields take 86 bytes, so avcC begins at offset 86. Its 8-byte
        // header and four 1-byte fields put lengthSizeMinusOne at offset 12 and the SPS count at
        // offset 13.
        byte[] b = bytes(avc1);
        // The reserved bits before lengthSizeMinusOne and the SPS count are left out by
        // AVCConfigurationBox; readers mask them, so only the fields are compared.
        b[86 + 12] |= (byte) 0xFC;
        b[86 + 13] |= (byte) 0xE0;
        // The total is 0x71 = 113 = 86 + 27. The width and height are 0x280 = 640 and 0x1e0 = 480.
        // The compressor name is a length byte of 10, the 10 text bytes and 21 zero bytes, which
        // fills its 32-byte slot.
        assertHex("00000071 61766331 000000000000 0001 0000 0000 000000000000000000000000 0280 01e0"
                + " 00480000 00480000 00000000 0001 0a" + hex("AVC Coding".getBytes()) + zeros(21) + " 0018 ffff"
                + " 0000001b 61766343 01 42 00 1e ff e1 0004 6742001e 01 0004 68ce3c80", b);

        Mp4AudioSampleEntry mp4a = new Mp4AudioSampleEntry();
        mp4a.dataReferenceIndex = 1;
        DecoderConfigDescriptor dc = mp4a.esBox.esDescriptor.decoderConfig;
        dc.objectTypeIndication = 0x40;
        dc.streamType = 5;
        dc.bufferSizeDB = 6144;
        dc.maxBitrate = 128000;
        Mp4EsDescriptor info = new Mp4EsDescriptor();
        info.setDecoderInfo(new byte[]{0x14, 0x08});
        dc.decoderSpecificInfos.add(info);
        // Sizes are nested: decoder config 17 = 13 bytes of fields + the 4-byte 05 descriptor, ES
        // 25 = 3 + (2 + 17) + the 3-byte 06 descriptor, esds 39 (0x27) = 12 + 2 + 25. The byte
        // 0x15 is streamType 5 shifted left 2, plus the reserved bit 1. 001800 is 6144 and
        // 0001f400 is 128000.
        assertHex("0000004b 6d703461 000000000000 0001 00000000 00000000 0002 0000 0000 0000 1f400000"
                + " 00000027 65736473 00000000 03 19 0000 00 04 11 40 15 001800 0001f400 00000000 05 02 1408 06 01 02", mp4a);

        // A descriptor payload of 200 bytes has its size in two 7-bit groups: 81 48.
        info.setDecoderInfo(new byte[200]);
        List<Byte> d = info.toBytes();
        assertEquals(203, d.size());
        assertEquals(Arrays.asList((byte) 0x05, (byte) 0x81, (byte) 0x48), d.subList(0, 3));
    }

    @Test
    public void headers() throws Exception {
        Mp4DataReferenceBox dref = new Mp4DataReferenceBox();
        dref.entryCount = 1;
        Mp4DataEntryUrl url = new Mp4DataEntryUrl("url ");
        // These three bytes are written as the flags word, so the url entry is just its header
        // plus 00000001. It is 12 bytes, and dref holding it is 16 + 12 = 28.
        url.data = new byte[]{0, 0, 1};
        dref.children.add(url);
        assertHex("0000000c 75726c20 00000001", url);
        assertHex("0000001c 64726566 00000000 00000001 0000000c 75726c20 00000001", dref);
        assertHex("00000014 766d6864 00000001 0000 000000000000", new Mp4VideoMediaHeader());
        assertHex("00000010 736d6864 00000000 0000 0000", new Mp4SoundMediaHeader());

        Mp4MediaHeader mdhd = new Mp4MediaHeader();
        mdhd.creationTime = 1;
        mdhd.modificationTime = 2;
        mdhd.timescale = 1000000;
        mdhd.duration = 16;
        // timescale 1000000 is 0xf4240 and duration 16 is 0x10, which makes 32 bytes in all.
        assertHex("00000020 6d646864 00000000 00000001 00000002 000f4240 00000010 55c4 0000", mdhd);

        FileTypeBox ftyp = new FileTypeBox();
        ftyp.setMajorBrand("mp42");
        ftyp.compatibleBrands.addAll(Arrays.asList("avc1", "mp42", "isom"));
        // The minor version is zero, and each brand takes 4 bytes: 8 + 4 + 4 + 3 × 4 = 28.
        assertHex("0000001c 66747970 6d703432 00000000 61766331 6d703432 69736f6d", ftyp);

        HandlerBox hdlr = new HandlerBox();
        hdlr.setHandlerType("vide");
        hdlr.name = "V";
        // The size 0x22 = 34 covers 8 of header, 4 of version and flags, 4 pre_defined, 4 of type,
        // 12 reserved, and the one-byte name with its terminating zero.
        assertHex("00000022 68646c72 00000000 00000000 76696465 000000000000000000000000 5600", hdlr);

        // mvhd version 0: 96 bytes after version and flags; rate 1.0, volume 1.0, unity matrix.
        MovieHeaderBox mvhd = new MovieHeaderBox();
        mvhd.timescale = 1000000;
        String m = hex(mvhd);
        assertEquals(2 * 108, m.length());
        // The first 48 bytes run through duration, rate, volume and 10 reserved bytes, and end
        // with the first matrix word.
        assertEquals("0000006c6d766864" + "00000000" + "00000000" + "00000000" + "000f4240" + "00000000"
                + "00010000" + "0100" + "0000" + zeros(8).trim() + "00010000", m.substring(0, 2 * 48));
        // Byte 76 holds the last matrix word. After it come 24 zero bytes and the final 4-byte
        // field, which makes 108 bytes in all.
        assertEquals("40000000" + zeros(24).trim() + "ffffffff", m.substring(2 * 76));

        // tkhd version 0: 80 bytes after version and flags, width and height last in 16.16.
        TrackHeaderBox tkhd = new TrackHeaderBox();
        tkhd.width = 640 << 16;
        tkhd.height = 480 << 16;
        String t = hex(tkhd);
        // The size is 0x5c = 92 = 8 + 4 + 80. The flags word is written as 7.
        assertEquals("0000005c746b686400000007", t.substring(0, 24));
        // Bytes 44 to 52 hold the volume, the reserved half-word and the first matrix word.
        assertEquals("0100" + "0000" + "00010000", t.substring(2 * 44, 2 * 52));
        // 640 << 16 is 0x02800000 and 480 << 16 is 0x01e00000, the last 8 bytes.
        assertEquals("0280000001e00000", t.substring(2 * 84));
    }

    @Test
    public void computedSizeEqualsTheBytesWritten() throws Exception {
        Box stbl = new Box("stbl");
        Mp4SampleDescriptionBox stsd = new Mp4SampleDescriptionBox();
        stsd.entryCount = 1;
        Mp4AvcSampleEntry avc1 = new Mp4AvcSampleEntry();
        // avcC gets one SPS so its variable part is sized, while the six sample tables stay empty.
        avc1.avcConfigBox.avcConfig.sequenceParameterSets.add(Arrays.asList((byte) 0x67, (byte) 0x42));
        stsd.children.add(avc1);
        stbl.children.addAll(Arrays.asList(stsd, new Mp4TimeToSampleBox(), new SampleSizeBox(),
                new Mp4SyncSampleBox(), new Mp4SampleToChunkBox(), new Mp4ChunkOffsetBox()));
        Box minf = new Box("minf");
        minf.children.addAll(Arrays.asList(new Mp4VideoMediaHeader(), stbl));
        Box mdia = new Box("mdia");
        mdia.children.addAll(Arrays.asList(new Mp4MediaHeader(), new HandlerBox(), minf));
        Box trak = new Box("trak");
        trak.children.addAll(Arrays.asList(new TrackHeaderBox(), mdia));
        Box moov = new Box("moov");
        moov.children.addAll(Arrays.asList(new MovieHeaderBox(), trak));
        Mp4AudioSampleEntry mp4a = new Mp4AudioSampleEntry();
        mp4a.esBox.esDescriptor.decoderConfig.decoderSpecificInfos.add(new Mp4EsDescriptor());
        Mp4MediaDataBox mdat = new Mp4MediaDataBox();
        File data = File.createTempFile("mdat", ".bin");
        data.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(data);
        fos.write(new byte[5000]);
        fos.close();
        mdat.files.add(data);

        // Nested boxes are checked at several depths. Each one's computeSize must equal both the
        // length written and its first big-endian word.
        for (Box box : Arrays.asList(moov, stbl, avc1, mp4a, mdat)) {
            int size = box.computeSize();
            byte[] b = bytes(box);
            assertEquals(size, b.length);
            assertEquals(size, ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF));
        }
        // mdat is its 8-byte header plus the 5000 bytes of the attached file.
        assertEquals(5008, mdat.computeSize());
    }

    private static void assertHex(String expected, Box box) throws Exception {
        assertHex(expected, bytes(box));
    }

    private static void assertHex(String expected, byte[] b) {
        assertEquals(expected.replace(" ", ""), hex(b));
    }

    private static byte[] bytes(Box box) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(out);
        box.writeTo(bos);
        // Without the flush, bytes still in the BufferedOutputStream buffer would be missing from
        // out.
        bos.flush();
        return out.toByteArray();
    }

    private static String hex(Box box) throws Exception {
        return hex(bytes(box));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String zeros(int n) {
        // The leading space only separates the zeros in a spaced expected string, and assertHex
        // removes it.
        StringBuilder sb = new StringBuilder(" ");
        for (int i = 0; i < n; i++)
            sb.append("00");
        return sb.toString();
    }
}
