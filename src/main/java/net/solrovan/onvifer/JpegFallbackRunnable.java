/*
 * Asks DeviceLookup for the stream of the stored JPEG profile token, using the activity's device,
 * time offset and transport. It then builds an RtspStreamer that draws into the image view and
 * shares the activity's pause, decode, play and mute flags. The streamer is stored as both
 * mediaStreamer and videoSource before its thread starts, and the stream info is shown as JPEG.
 */
package net.solrovan.onvifer;

import android.widget.ImageView;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.ONVIF.StreamInfo;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * Before API 16 there is no H.264 decoder: the device's JPEG profile is played instead.
 */
class JpegFallbackRunnable implements Runnable {
    final PlayVideoActivity activity;

    JpegFallbackRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            StreamInfo info = DeviceLookup.getStreamInfo(activity.onvifDevice, activity.timeOffset, activity.deviceInfo.transportProtocol,
                    activity.deviceInfo.sJPEGStreamingProfileToken, activity);
            // A null result stops here with a message and leaves mediaStreamer unchanged.
            if (info == null) {
                utility.showMessage(activity, "Unable to obtain the JPEG stream of this device.");
                return;
            }
            RtspStreamer streamer = new RtspStreamer(
                    activity, info.sStreamURL, info.sUserName, info.sPassword,
                    activity.deviceInfo.transportProtocol.value(), (ImageView) activity.findViewById(R.id.imageView), activity.progressStatus,
                    activity.pauseFlag, activity.decodeFlag, activity.playFlag, activity.muteFlag,
                    activity.getResources().getDisplayMetrics().widthPixels,
                    activity.getResources().getDisplayMetrics().heightPixels);
            // Set before the thread starts, so run sees the port override from the beginning.
            streamer.overwritePort = activity.deviceInfo.iONVIF_RTSP_OverwritePort;
            activity.mediaStreamer = streamer;
            activity.videoSource = streamer;
            new Thread(streamer).start();
            StreamInfoRunnable.showStreamInfo(activity, "JPEG");
        } catch (Exception ex) {
            utility.logException(activity, "Exception in the JPEG fallback:", ex);
        }
    }
}
