/*
 * Builds a new DeviceInfo from the form's fields and hands it to testVideo on the thread that runs
 * it; the form is read at run time, not at construction.
 */
package net.solrovan.onvifer;

import net.solrovan.android.ONVIF.DeviceInfo;

/**
 * The RTSP form's video test, on its own thread: tests the stream the form describes.
 */
class VideoTestTask implements Runnable {
    final NewRTSPActivity activity;

    VideoTestTask(NewRTSPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DeviceInfo deviceInfo = new DeviceInfo();
        activity.readDeviceInfoFromForm(deviceInfo);
        activity.testVideo(deviceInfo);
    }
}
