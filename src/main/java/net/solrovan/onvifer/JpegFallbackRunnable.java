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
    final PlayVideoActivity a;

    JpegFallbackRunnable(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        try {
            StreamInfo info = DeviceLookup.getStreamInfo(a.onvifDevice, a.timeOffset, a.deviceInfo.transportProtocol,
                    a.deviceInfo.sJPEGStreamingProfileToken, a);
            if (info == null) {
                utility.showMessage(a, "Unable to obtain the JPEG stream of this device.");
                return;
            }
            RtspStreamer streamer = new RtspStreamer(
                    a, info.sStreamURL, info.sUserName, info.sPassword,
                    a.deviceInfo.transportProtocol.value(), (ImageView) a.findViewById(R.id.imageView), a.progressStatus,
                    a.pauseFlag, a.decodeFlag, a.playFlag, a.muteFlag,
                    a.getResources().getDisplayMetrics().widthPixels,
                    a.getResources().getDisplayMetrics().heightPixels);
            streamer.overwritePort = a.deviceInfo.iONVIF_RTSP_OverwritePort;
            a.mediaStreamer = streamer;
            a.videoSource = streamer;
            new Thread(streamer).start();
            StreamInfoRunnable.showStreamInfo(a, "JPEG");
        } catch (Exception ex) {
            utility.logException(a, "Exception in the JPEG fallback:", ex);
        }
    }
}
