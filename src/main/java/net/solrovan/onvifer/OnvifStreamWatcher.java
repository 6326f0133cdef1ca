/*
 * Polls the cell's streamer every 300 ms until bStreamingEstablished leaves null, 10 seconds pass
 * or the stop flag is set. A stopped cell is never touched. After the wait, a null or false
 * outcome counts as a failure, and a success changes the cell's views only for H.264.
 */
package net.solrovan.onvifer;

import android.view.View;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Waits (at most 10 s) for the outcome of a cell's RTSP stream. An H.264 stream is shown on the
 * cell's surface instead of its picture; a failure is written into the cell.
 */
class OnvifStreamWatcher extends Thread {
    final MultiViewActivity activity;
    final MultiViewCell cell;
    final RtspStreamer streamer;
    final BooleanFlag stopFlag;

    OnvifStreamWatcher(MultiViewActivity activity, MultiViewCell cell) {
        this.activity = activity;
        this.cell = cell;
        // Captured now, so the cell's streamer must be set before this thread is built, or the
        // loop throws on null; a later change to the cell does not reach this thread.
        streamer = cell.streamer;
        stopFlag = cell.stopFlag;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        try {
            // bStreamingEstablished is a Boolean that stays null until the streamer decides; a
            // timeout leaves it null, which the check below treats as failure.
            while (System.currentTimeMillis() - start < 10000 && streamer.bStreamingEstablished == null) {
                if (stopFlag.value)
                    return;
                // The stop flag is therefore noticed within about 300 ms.
                Thread.sleep(300);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the thread without any message.
            return;
        }
        // Catches a stop set during the last sleep or after the timeout, so a closed cell gets no
        // failure message.
        if (stopFlag.value)
            return;
        if (!Boolean.TRUE.equals(streamer.bStreamingEstablished)) {
            utility.showViewMessage(activity, cell.layout, "Unable to stream from this device.  Please check the device and its settings.", false);
        } else if (streamer.videoEncoding == VideoEncoding.H264) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE, not GONE, so the picture view keeps its space in the layout.
                    cell.layout.findViewById(R.id.surfaceViewSolrovan).setVisibility(View.VISIBLE);
                    cell.layout.findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
                }
            });
        }
    }
}
