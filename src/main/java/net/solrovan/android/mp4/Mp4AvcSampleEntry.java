/*
 * Builds an avc1 entry whose avcC box is kept as a field for filling in and added to the children
 * for writing.
 */
package net.solrovan.android.mp4;

/**
 * The "avc1" visual sample entry, holding its "avcC" box as a child.
 */
public class Mp4AvcSampleEntry extends VisualSampleEntry {
    public AVCConfigurationBox avcConfigBox;

    public Mp4AvcSampleEntry() throws Exception {
        super("avc1");
        avcConfigBox = new AVCConfigurationBox();
        children.add(avcConfigBox);
    }
}
