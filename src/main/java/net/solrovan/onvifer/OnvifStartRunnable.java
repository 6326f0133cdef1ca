package net.solrovan.onvifer;

import android.content.Context;

import java.util.Date;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.schema.PTZConfigurationOptions;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.ONVIF.ver20.ptz.GetConfigurationOptionsResponse;
import net.solrovan.android.utility;

/**
 * Fetches what an ONVIF device needs before it plays: the stored device, its clock offset, the
 * stream URI of the profile for the mode ("H.264" or "JPEG"), the profile and its PTZ options.
 * Then the stream starts on the UI thread, also after a failure (playOnvifVideo tells the user).
 */
class OnvifStartRunnable extends Thread {
    final PlayVideoActivity a;
    final String mode;

    OnvifStartRunnable(PlayVideoActivity a, String mode) {
        this.a = a;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            utility.showProgress(a, a.progressStatus, "Retrieving streaming information...", true);
            a.onvifDevice = DeviceLookup.getONVIFDevice(a, a.deviceId);
            Date deviceTime = DeviceLookup.getDeviceDateTime(a, a.deviceInfo.sAddress);
            a.timeOffset = deviceTime == null ? 0 : deviceTime.getTime() - new Date().getTime();
            boolean jpeg = "JPEG".equals(mode);
            String token = jpeg ? a.deviceInfo.sJPEGStreamingProfileToken : a.deviceInfo.sH264StreamingProfileToken;
            if (token == null) {
                token = jpeg ? a.deviceInfo.sH264StreamingProfileToken : a.deviceInfo.sJPEGStreamingProfileToken;
            }
            a.streamInfo = DeviceLookup.getStreamInfo(a.onvifDevice, a.timeOffset, a.deviceInfo.transportProtocol, token, a);
            a.mediaProfile = DeviceLookup.findProfile(token, a.onvifDevice.listProfiles);
            a.ptzSupported = a.mediaProfile != null && DeviceLookup.getPTZServiceXAddr(a.onvifDevice) != null;
            a.ptzOptions = getPtzOptions(a, a.onvifDevice, a.mediaProfile, a.timeOffset);
        } catch (Exception ex) {
            utility.logException(a, "Exception in retrieving the streaming information:", ex);
        }
        startPlaying(a);
    }

    /**
     * The options of the profile's PTZ configuration (GetConfigurationOptions), or null. The
     * multi-view screen asks for them too.
     */
    static PTZConfigurationOptions getPtzOptions(Context context, ONVIFDevice od, Profile profile, long offset) {
        String ptzAddress = DeviceLookup.getPTZServiceXAddr(od);
        if (profile == null || ptzAddress == null || profile.getPTZConfiguration() == null)
            return null;
        GetConfigurationOptionsResponse response = (GetConfigurationOptionsResponse) DeviceLookup.callSoapService(
                GetConfigurationOptionsResponse.class, "http://www.onvif.org/ver20/ptz/wsdl", "GetConfigurationOptions",
                DeviceLookup.getServiceUrl(od.sAddress, ptzAddress), od.sUserName, od.sPassword, new SoapParam[]{
                        new SoapParam(profile.getPTZConfiguration().getToken(), "ConfigurationToken")
                }, new Date(new Date().getTime() + offset), context);
        return response == null ? null : response.getPTZConfigurationOptions();
    }

    /**
     * On the UI thread: the preset panel, then the stream.
     */
    static void startPlaying(final PlayVideoActivity a) {
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a.refreshPresetList();
                a.playVideo2();
            }
        });
    }
}
