package net.solrovan.onvifer;

import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;

/**
 * As StreamInfoRunnable, for a generic RTSP device: the format is the one the stream announced.
 */
class RtspInfoRunnable implements Runnable {
    final PlayVideoActivity a;

    RtspInfoRunnable(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        StreamInfoRunnable.waitForStream(a);
        RtspStreamer streamer = a.mediaStreamer;
        if (streamer != null && streamer.encoding != null)
            StreamInfoRunnable.showStreamInfo(a, streamer.encoding == VideoEncoding.H264 ? "H.264" : "JPEG");
    }
}
