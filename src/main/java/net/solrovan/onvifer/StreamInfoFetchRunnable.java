/*
 * Runs as its own Thread beside PlayVideoActivity. It asks DeviceLookup for the stored H.264
 * profile's stream info over HTTP transport, then keeps it in h264StreamInfo and as XML in the
 * StreamingInfo directory, or else sets recordError. It always ends by posting showRecordingStatus
 * to the UI thread, which reads those two fields.
 */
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
    final PlayVideoActivity activity;
    final String fileName;

    StreamInfoFetchRunnable(PlayVideoActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            StreamInfo info = null;
            // With no H.264 profile token, info stays null and the error branch below is taken.
            if (activity.deviceInfo.sH264StreamingProfileToken != null) {
                info = DeviceLookup.getStreamInfo(activity.onvifDevice, activity.timeOffset, TransportProtocol.HTTP,
                        activity.deviceInfo.sH264StreamingProfileToken, activity);
            }
            if (info == null) {
                activity.recordError = "The H.264 stream of this device could not be obtained.";
            } else {
                activity.h264StreamInfo = info;
                new Persister().write(info, new File(activity.getDir("StreamingInfo", Context.MODE_PRIVATE), fileName));
            }
        } catch (Exception ex) {
            // An h264StreamInfo already set is kept and no error is recorded. That includes the
            // case where the file write above throws after h264StreamInfo was assigned.
            if (activity.h264StreamInfo == null) {
                activity.recordError = "The H.264 stream of this device could not be obtained.";
            }
            utility.logException(activity, "Exception in fetching the H.264 stream information:", ex);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showRecordingStatus();
            }
        });
    }
}
