/*
 * Waits through StreamInfoRunnable.waitForStream, then reports the encoding the mediaStreamer
 * announced through showStreamInfo.
 */
package net.solrovan.onvifer;

import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;

/**
 * As StreamInfoRunnable, for a generic RTSP device: the format is the one the stream announced.
 */
class RtspInfoRunnable implements Runnable {
    final PlayVideoActivity activity;

    RtspInfoRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        StreamInfoRunnable.waitForStream(activity);
        RtspStreamer streamer = activity.mediaStreamer;
        // No streamer or no announced encoding shows nothing; any encoding other than H.264 is
        // labelled "JPEG".
        if (streamer != null && streamer.encoding != null)
            StreamInfoRunnable.showStreamInfo(activity, streamer.encoding == VideoEncoding.H264 ? "H.264" : "JPEG");
    }
}
