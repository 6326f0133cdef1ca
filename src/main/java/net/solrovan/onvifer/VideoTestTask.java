package net.solrovan.onvifer;

import net.solrovan.android.ONVIF.DeviceInfo;

/**
 * The RTSP form's video test, on its own thread: tests the stream the form describes.
 */
class VideoTestTask implements Runnable {
    final NewRTSPActivity a;

    VideoTestTask(NewRTSPActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        DeviceInfo deviceInfo = new DeviceInfo();
        a.readDeviceInfoFromForm(deviceInfo);
        a.testVideo3(deviceInfo);
    }
}
