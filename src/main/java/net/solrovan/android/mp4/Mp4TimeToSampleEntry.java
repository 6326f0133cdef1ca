/*
 * Plain holder: sampleCount samples, each lasting sampleDelta timescale units.
 */
package net.solrovan.android.mp4;

/**
 * One run of samples with the same duration.
 */
public class Mp4TimeToSampleEntry {
    public int sampleCount, sampleDelta;
}
