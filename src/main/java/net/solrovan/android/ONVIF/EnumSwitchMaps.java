package net.solrovan.android.ONVIF;

import net.solrovan.android.AuthenticationMethod;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;

/**
 * Tables that map each enum's ordinal to a small case number for switch statements. An entry left
 * at 0 matches no case.
 */
class EnumSwitchMaps {
    /**
     * AudioEncoding.UNKNOWN gets no entry, so it stays 0.
     */
    static final int[] $SwitchMap$net$solrovan$android$ONVIF$AudioEncoding = new int[AudioEncoding.values().length];
    static final int[] $SwitchMap$net$solrovan$android$ONVIF$RtpStreamType;
    static final int[] $SwitchMap$net$solrovan$android$AuthenticationMethod;
    static final int[] $SwitchMap$net$solrovan$android$ONVIF$ver10$schema$VideoEncoding;

    static {
        // Each entry catches NoSuchFieldError on its own, so a missing constant leaves only that
        // entry at 0 and the class still initializes.
        try {
            $SwitchMap$net$solrovan$android$ONVIF$AudioEncoding[AudioEncoding.G711_µ_Law.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$solrovan$android$ONVIF$AudioEncoding[AudioEncoding.G711_A_Law.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$solrovan$android$ONVIF$AudioEncoding[AudioEncoding.mpeg4_generic.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The case numbers follow this listing, not the declared order, e.g. AudioRTP is 2 though
        // its ordinal is 2 and VideoRTPCP's is 1.
        $SwitchMap$net$solrovan$android$ONVIF$RtpStreamType = new int[RtpStreamType.values().length];
        try {
            $SwitchMap$net$solrovan$android$ONVIF$RtpStreamType[RtpStreamType.VideoRTP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$solrovan$android$ONVIF$RtpStreamType[RtpStreamType.AudioRTP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$solrovan$android$ONVIF$RtpStreamType[RtpStreamType.VideoRTPCP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$solrovan$android$ONVIF$RtpStreamType[RtpStreamType.AudioRTPCP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$net$solrovan$android$AuthenticationMethod = new int[AuthenticationMethod.values().length];
        try {
            $SwitchMap$net$solrovan$android$AuthenticationMethod[AuthenticationMethod.None.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$solrovan$android$AuthenticationMethod[AuthenticationMethod.Basic.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$solrovan$android$AuthenticationMethod[AuthenticationMethod.Digest.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$net$solrovan$android$ONVIF$ver10$schema$VideoEncoding = new int[VideoEncoding.values().length];
        try {
            $SwitchMap$net$solrovan$android$ONVIF$ver10$schema$VideoEncoding[VideoEncoding.JPEG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$solrovan$android$ONVIF$ver10$schema$VideoEncoding[VideoEncoding.H264.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
