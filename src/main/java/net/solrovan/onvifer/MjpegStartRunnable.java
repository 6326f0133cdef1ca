/*
 * Starts MJPEG playback exactly as an RTSP device does, through RtspStartRunnable's immediate
 * hand-off.
 */
package net.solrovan.onvifer;

/**
 * Nothing to fetch first: the saved device holds the stream URL.
 */
class MjpegStartRunnable extends RtspStartRunnable {
    MjpegStartRunnable(PlayVideoActivity activity) {
        super(activity);
    }
}
