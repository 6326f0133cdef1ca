/*
 * Adds no fields and no overrides, so every call on an RTSP cell's watcher runs
 * OnvifStreamWatcher's code unchanged.
 */
package net.solrovan.onvifer;

/**
 * The watcher of an RTSP device's cell; it does what the ONVIF one does.
 */
class RtspStreamWatcher extends OnvifStreamWatcher {
    RtspStreamWatcher(MultiViewActivity activity, MultiViewCell cell) {
        super(activity, cell);
    }
}
