/*
 * Holds the values of an AVC decoder configuration record, defaulting to version 1 with empty
 * parameter set lists.
 */
package net.solrovan.android.mp4;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of an AVCDecoderConfigurationRecord; AVCConfigurationBox writes them.
 */
public class AvcDecoderConfig {
    public byte configurationVersion = 1;
    public byte profileIndication, profileCompatibility, levelIndication;
    public int lengthSizeMinusOne;
    /**
     * Each inner list holds the bytes of one parameter set.
     */
    public List<List<Byte>> sequenceParameterSets = new ArrayList<List<Byte>>();
    public List<List<Byte>> pictureParameterSets = new ArrayList<List<Byte>>();
}
