package net.solrovan.onvifer;

import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;

/**
 * Waits (at most 10 s) until the ONVIF stream has started or failed, and an H.264 stream's decoder
 * has decided, so that its encoding, decoder and audio are known, then shows them in the stored mode.
 */
class StreamInfoRunnable implements Runnable {
    final PlayVideoActivity a;

    StreamInfoRunnable(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        waitForStream(a);
        showStreamInfo(a, a.getSharedPreferences("default_streaming_mode", 0).getString(a.deviceId, "H.264"));
    }

    static void waitForStream(PlayVideoActivity a) {
        long start = System.currentTimeMillis();
        try {
            while (System.currentTimeMillis() - start < 10000 && !a.pauseFlag.value) {
                RtspStreamer streamer = a.mediaStreamer;
                if (streamer == null || streamer.bStreamingEstablished != null && (streamer.encoding != VideoEncoding.H264
                        || streamer.h264Decodable != null || !streamer.bStreamingEstablished)) {
                    break;
                }
                Thread.sleep(300);
            }
        } catch (InterruptedException ex) {
        }
    }

    static void showStreamInfo(final PlayVideoActivity a, final String videoFormat) {
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a.setInfoDisplay2(videoFormat);
                a.refreshDisplay();
            }
        });
    }
}
