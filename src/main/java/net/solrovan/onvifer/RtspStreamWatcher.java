package net.solrovan.onvifer;

/**
 * The watcher of an RTSP device's cell; it does what the ONVIF one does.
 */
class RtspStreamWatcher extends OnvifStreamWatcher {
    RtspStreamWatcher(MultiViewActivity a, MultiViewCell cell) {
        super(a, cell);
    }
}
