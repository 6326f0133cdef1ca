/*
 * Holds the per-cell state that the multi-view threads share: the stop flag they poll, the cell's
 * layout, its stream description and its RTSP streamer.
 */
package net.solrovan.onvifer;

import android.widget.RelativeLayout;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.ONVIF.StreamInfo;

/**
 * One cell of the multi-view grid, kept as the tag of the cell's root layout. index is the
 * cell's place in the grid and in the configuration's stream list.
 */
class MultiViewCell {
    /**
     * Not final, but MjpegStreamTask and OnvifStreamWatcher copy it when they are built, so a flag
     * replaced later never reaches threads already made.
     */
    BooleanFlag stopFlag;
    final RelativeLayout layout;
    StreamInfo streamInfo;
    final int index;
    // Stays null for MJPEG cells.
    RtspStreamer streamer;

    MultiViewCell(MultiViewActivity activity, BooleanFlag stopFlag, RelativeLayout layout, StreamInfo streamInfo, int index) {
        this.stopFlag = stopFlag;
        this.layout = layout;
        this.streamInfo = streamInfo;
        this.index = index;
    }
}
