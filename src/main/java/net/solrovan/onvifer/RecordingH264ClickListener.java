/*
 * Reuses StreamingJpegClickListener unchanged, only fixing the encoding it receives to
 * VideoEncoding.H264.
 */
package net.solrovan.onvifer;

import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;

/**
 * The same choice for the H.264 profile, which is recorded and played in H.264 mode.
 */
class RecordingH264ClickListener extends StreamingJpegClickListener {
    RecordingH264ClickListener(ConfigureMediaActivity activity, String uid) {
        super(activity, uid, VideoEncoding.H264);
    }
}
