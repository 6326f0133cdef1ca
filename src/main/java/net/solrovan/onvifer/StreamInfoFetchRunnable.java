package net.solrovan.onvifer;

import android.content.Context;

import java.io.File;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.StreamInfo;
import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;
import net.solrovan.android.utility;

import org.simpleframework.xml.core.Persister;

/**
 * Fetches the H.264 stream URI used for recording and caches it under fileName, where
 * playOnvifVideo reads it next time. Then the record button is shown, or why it cannot be.
 */
class StreamInfoFetchRunnable extends Thread {
    final PlayVideoActivity a;
    final String fileName;

    StreamInfoFetchRunnable(PlayVideoActivity a, String fileName) {
        this.a = a;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            StreamInfo info = null;
            if (a.deviceInfo.sH264StreamingProfileToken != null) {
                info = DeviceLookup.getStreamInfo(a.onvifDevice, a.timeOffset, TransportProtocol.HTTP,
                        a.deviceInfo.sH264StreamingProfileToken, a);
            }
            if (info == null) {
                a.recordError = "The H.264 stream of this device could not be obtained.";
            } else {
                a.h264StreamInfo = info;
                new Persister().write(info, new File(a.getDir("StreamingInfo", Context.MODE_PRIVATE), fileName));
            }
        } catch (Exception ex) {
            if (a.h264StreamInfo == null) {
                a.recordError = "The H.264 stream of this device could not be obtained.";
            }
            utility.logException(a, "Exception in fetching the H.264 stream information:", ex);
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a.showRecordingStatus();
            }
        });
    }
}
