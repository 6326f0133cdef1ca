/*
 * run polls PlayVideoActivity's mediaStreamer until the stream's state is settled. It then reads
 * the per-device mode from the default_streaming_mode preferences, defaulting to "H.264", and
 * posts setInfoDisplay and refreshDisplay to the UI thread.
 */
package net.solrovan.onvifer;

import android.content.Context;

import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;

/**
 * Waits (at most 10 s) until the ONVIF stream has started or failed, and an H.264 stream's decoder
 * has decided, so that its encoding, decoder and audio are known, then shows them in the stored mode.
 */
class StreamInfoRunnable implements Runnable {
    final PlayVideoActivity activity;

    StreamInfoRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        waitForStream(activity);
        showStreamInfo(activity, activity.getSharedPreferences("default_streaming_mode", Context.MODE_PRIVATE).getString(activity.deviceId, "H.264"));
    }

    static void waitForStream(PlayVideoActivity activity) {
        long start = System.currentTimeMillis();
        // An interrupt only ends the wait early; the info is still shown afterwards.
        try {
            // The loop also ends once pauseFlag is raised. Each 300 ms poll rereads mediaStreamer,
            // so a streamer set after the wait began is seen.
            while (System.currentTimeMillis() - start < 10000 && !activity.pauseFlag.value) {
                RtspStreamer streamer = activity.mediaStreamer;
                // Stops when there is no streamer, or when bStreamingEstablished is set and the
                // encoding is not H.264, the decodability result is in, or the stream failed.
                // While bStreamingEstablished is null, polling continues.
                if (streamer == null || streamer.bStreamingEstablished != null && (streamer.encoding != VideoEncoding.H264
                        || streamer.h264Decodable != null || !streamer.bStreamingEstablished)) {
                    break;
                }
                Thread.sleep(300);
            }
        } catch (InterruptedException ex) {
        }
    }

    static void showStreamInfo(final PlayVideoActivity activity, final String videoFormat) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setInfoDisplay(videoFormat);
                activity.refreshDisplay();
            }
        });
    }
}
