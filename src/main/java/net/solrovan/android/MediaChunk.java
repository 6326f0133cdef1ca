/*
 * A serializable record of one media unit's timing and per-sample index. Its lists start empty, so
 * callers can append without checking for null.
 */
package net.solrovan.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Index entry of a recorded media unit: its duration, sample sizes and sync sample numbers.
 */
public class MediaChunk implements Serializable {
    private static final long serialVersionUID = 1L;
    public int sampleDuration;
    public List<Integer> sampleSizes = new ArrayList<Integer>();
    public List<Integer> syncSamples = new ArrayList<Integer>();
}
