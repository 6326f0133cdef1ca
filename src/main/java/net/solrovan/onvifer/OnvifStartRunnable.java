/*
 * Runs on a worker thread and fills the PlayVideoActivity fields that playback reads: onvifDevice,
 * timeOffset, streamInfo, mediaProfile, ptzSupported and ptzOptions. Each step uses fields set by
 * the steps before it, so the order of the assignments matters. Any exception ends the fetching
 * but not the start: startPlaying is still posted, and fields not reached keep whatever they held
 * before this run. getPtzOptions and startPlaying are static so other threads can reuse them.
 */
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
    final PlayVideoActivity activity;
    final String mode;

    OnvifStartRunnable(PlayVideoActivity activity, String mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            // Nothing in this class hides this progress again.
            utility.showProgress(activity, activity.progressStatus, "Retrieving streaming information...", true);
            activity.onvifDevice = DeviceLookup.getONVIFDevice(activity, activity.deviceId);
            Date deviceTime = DeviceLookup.getDeviceDateTime(activity, activity.deviceInfo.sAddress);
            // Device clock minus phone clock, in ms: a device 5000 ms ahead gives 5000, which
            // later requests add to the phone time they send. Without a device time the offset is
            // 0.
            activity.timeOffset = deviceTime == null ? 0 : deviceTime.getTime() - new Date().getTime();
            boolean jpeg = "JPEG".equals(mode);
            // Prefer the mode's profile and fall back to the other one: in "JPEG" mode with no
            // JPEG token, the H.264 token is used. Any mode other than "JPEG" counts as H.264. If
            // both tokens are null, token stays null.
            String token = jpeg ? activity.deviceInfo.sJPEGStreamingProfileToken : activity.deviceInfo.sH264StreamingProfileToken;
            if (token == null) {
                token = jpeg ? activity.deviceInfo.sH264StreamingProfileToken : activity.deviceInfo.sJPEGStreamingProfileToken;
            }
            activity.streamInfo = DeviceLookup.getStreamInfo(activity.onvifDevice, activity.timeOffset, activity.deviceInfo.transportProtocol, token, activity);
            // mediaProfile is null when no profile matches the token; then ptzSupported is false
            // and getPtzOptions returns null without a request.
            activity.mediaProfile = DeviceLookup.findProfile(token, activity.onvifDevice.listProfiles);
            activity.ptzSupported = activity.mediaProfile != null && DeviceLookup.getPTZServiceXAddr(activity.onvifDevice) != null;
            activity.ptzOptions = getPtzOptions(activity, activity.onvifDevice, activity.mediaProfile, activity.timeOffset);
        } catch (Exception ex) {
            utility.logException(activity, "Exception in retrieving the streaming information:", ex);
        }
        // Outside the try, so it is reached after an exception too.
        startPlaying(activity);
    }

    /**
     * The options of the profile's PTZ configuration (GetConfigurationOptions), or null. The
     * multi-view screen asks for them too.
     */
    static PTZConfigurationOptions getPtzOptions(Context context, ONVIFDevice od, Profile profile, long offset) {
        // No profile, no PTZ service address or a profile without a PTZ configuration means no
        // request and a null result.
        String ptzAddress = DeviceLookup.getPTZServiceXAddr(od);
        if (profile == null || ptzAddress == null || profile.getPTZConfiguration() == null)
            return null;
        // The request carries the phone time shifted by the device offset, so its timestamp
        // follows the device clock. Exceptions from the call reach the caller; in run they end in
        // its catch.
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
    static void startPlaying(final PlayVideoActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The preset panel is refreshed before playVideo; both touch views, which is why
                // they are posted to the UI thread.
                activity.refreshPresetList();
                activity.playVideo();
            }
        });
    }
}
