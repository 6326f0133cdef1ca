/*
 * Builds an mp4a entry that keeps its esds box both as a field to fill and as a child to write.
 */
package net.solrovan.android.mp4;

/**
 * The "mp4a" audio sample entry, holding its "esds" box as a child.
 */
public class Mp4AudioSampleEntry extends AudioSampleEntry {
    public Mp4EsdsBox esBox;

    public Mp4AudioSampleEntry() throws Exception {
        super("mp4a");
        esBox = new Mp4EsdsBox();
        children.add(esBox);
    }
}
