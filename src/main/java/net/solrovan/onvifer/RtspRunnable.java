/*
 * Adds nothing to H264StreamRunnable; the constructor only passes the activity on.
 */
package net.solrovan.onvifer;

/**
 * Plays a generic RTSP camera the same way as an ONVIF H.264 stream.
 */
class RtspRunnable extends H264StreamRunnable {
    RtspRunnable(PlayVideoActivity activity) {
        super(activity);
    }
}
