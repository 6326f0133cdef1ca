/*
 * Builds lookup tables that turn constants of four enums into fixed case numbers, counting from 1
 * in the order assigned here. To look a constant up, index its table by the constant's ordinal().
 * Each table is sized to its enum's values() and filled once in the static initializer. Constants
 * not assigned here, such as AudioEncoding.UNKNOWN, read as 0.
 */
package net.solrovan.android.ONVIF;

import net.solrovan.android.AuthenticationMethod;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;

class EnumSwitchMaps {
    static final int[] audioEncodingCases = new int[AudioEncoding.values().length];
    static final int[] rtpStreamTypeCases;
    static final int[] authenticationMethodCases;
    static final int[] videoEncodingCases;

    static {
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only its own slot at 0 and the rest are still filled.
        try {
            audioEncodingCases[AudioEncoding.G711_µ_Law.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            audioEncodingCases[AudioEncoding.G711_A_Law.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            audioEncodingCases[AudioEncoding.mpeg4_generic.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Case numbers follow the order written here, not the ordinals: VideoRTPCP has ordinal 1
        // but case 3, and AudioRTP has ordinal 2 and case 2.
        rtpStreamTypeCases = new int[RtpStreamType.values().length];
        try {
            rtpStreamTypeCases[RtpStreamType.VideoRTP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            rtpStreamTypeCases[RtpStreamType.AudioRTP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            rtpStreamTypeCases[RtpStreamType.VideoRTPCP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            rtpStreamTypeCases[RtpStreamType.AudioRTPCP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        authenticationMethodCases = new int[AuthenticationMethod.values().length];
        try {
            authenticationMethodCases[AuthenticationMethod.None.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            authenticationMethodCases[AuthenticationMethod.Basic.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            authenticationMethodCases[AuthenticationMethod.Digest.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Only JPEG and H264 get case numbers; any other VideoEncoding constant reads as 0.
        videoEncodingCases = new int[VideoEncoding.values().length];
        try {
            videoEncodingCases[VideoEncoding.JPEG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            videoEncodingCases[VideoEncoding.H264.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
