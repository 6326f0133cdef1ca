/*
 * Plain holder for one sample-to-chunk entry; chunk numbers start at 1.
 */
package net.solrovan.android.mp4;

/**
 * A run of chunks starting at firstChunk with the same number of samples each.
 */
public class Mp4SampleToChunkEntry {
    public int firstChunk, samplesPerChunk, sampleDescriptionIndex;
}
