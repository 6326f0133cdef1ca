/*
 * Runs the ONVIF retrieval of one device on the AsyncTask worker thread and hands the filled
 * ONVIFDevice to the owner on the UI thread. doInBackground builds the record, and retrieve sends
 * the requests in a fixed order through request. Each step posts its text to the progress dialog
 * through publishProgress. The device's clock offset is measured first and kept in deviceAheadMs,
 * and it shifts the time given with every later request. Before returning, the worker waits while
 * the owner's pause flag is set.
 */
package net.solrovan.android.ONVIF;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;
import java.util.UUID;

import net.solrovan.android.AsyncCallback;
import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.ver10.device.GetCapabilitiesResponse;
import net.solrovan.android.ONVIF.ver10.device.GetDeviceInformationResponse;
import net.solrovan.android.ONVIF.ver10.media.GetAudioEncoderConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.media.GetAudioSourceConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.media.GetProfilesResponse;
import net.solrovan.android.ONVIF.ver10.media.GetVideoEncoderConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.media.GetVideoSourceConfigurationsResponse;
import net.solrovan.android.ONVIF.ver20.ptz.GetConfigurationsResponse;
import net.solrovan.android.utility;

/**
 * Retrieves an ONVIF device: information, capabilities, profiles and configurations. Parameters:
 * address (host[:port]), user name, password. The result, with sError set on failure, goes to the
 * owner's callback. The progress dialog only gets progress texts; the owner closes it.
 */
public class RetrieveONVIFDeviceTask extends AsyncTask<String, String, ONVIFDevice> {
    final AsyncCallback owner;
    final ProgressDialog pd;
    final Context context;
    final BooleanFlag pausedFlag;
    /**
     * The device clock minus the phone clock, in milliseconds; it is 0 when the device gave no
     * time. For a device 1500 ms ahead, every request is given the current time plus 1500 ms.
     */
    long deviceAheadMs;

    public RetrieveONVIFDeviceTask(AsyncCallback owner, ProgressDialog pd, Context context, BooleanFlag pausedFlag) {
        this.owner = owner;
        this.pd = pd;
        this.context = context;
        this.pausedFlag = pausedFlag;
    }

    @Override
    protected ONVIFDevice doInBackground(String... params) {
        ONVIFDevice od = new ONVIFDevice();
        // A fresh random id is made on each retrieval, so retrieving the same address twice gives
        // two distinct records.
        od.uid = UUID.randomUUID().toString();
        od.sAddress = params[0];
        od.sUserName = params[1];
        od.sPassword = params[2];
        StringBuilder log = new StringBuilder();
        try {
            // A false result with nothing logged still needs a text, since a null or empty sError
            // means success.
            if (!retrieve(od, log))
                od.sError = log.length() > 0 ? log.toString() : "No response from the device.";
        } catch (Exception ex) {
            utility.reportException(context, "Exception in retrieving an ONVIF device:", ex);
            // Whatever the log already holds is kept in front of the exception text.
            od.sError = log.toString() + ex.getMessage();
        }
        // The owner sets the flag while it is paused, so that the result arrives after it resumes;
        // an owner that is gone resumes no more.
        try {
            // The wait polls every 200 ms. An interrupt ends it early, and the result is returned
            // anyway.
            while (pausedFlag.value && !(owner instanceof Activity && ((Activity) owner).isDestroyed()))
                Thread.sleep(200);
        } catch (InterruptedException ignored) {
        }
        return od;
    }

    // False when a request the device must answer has failed; log then holds the reason.
    boolean retrieve(ONVIFDevice od, StringBuilder log) {
        // This step must come first, because request adds deviceAheadMs, which is only set here.
        publishProgress("Retrieving the device time...");
        Date deviceTime = DeviceLookup.getDeviceDateTime(context, od.sAddress);
        deviceAheadMs = deviceTime == null ? 0 : deviceTime.getTime() - new Date().getTime();
        // The device service is expected at the ONVIF default path on the entered host and port.
        String deviceUrl = "http://" + od.sAddress + "/onvif/device_service";

        publishProgress("Retrieving the device information...");
        od.di = request(GetDeviceInformationResponse.class, DeviceLookup.DEVICE_NS, "GetDeviceInformation", deviceUrl, od, null, log);
        // Device information and capabilities are required; without either, the retrieval fails
        // with the log as its reason.
        if (od.di == null)
            return false;

        publishProgress("Retrieving the capabilities...");
        GetCapabilitiesResponse capabilities = request(GetCapabilitiesResponse.class, DeviceLookup.DEVICE_NS, "GetCapabilities", deviceUrl, od,
                new SoapParam[]{new SoapParam("All", "Category")}, log);
        if (capabilities == null)
            return false;
        od.Capabilities = capabilities.getCapabilities();

        // A null media URL skips every media request, so the profile and configuration lists stay
        // null.
        String mediaUrl = DeviceLookup.getServiceUrl(od.sAddress, od.getMediaServiceXAddr());
        if (mediaUrl != null) {
            publishProgress("Retrieving the media profiles...");
            GetProfilesResponse profiles = request(GetProfilesResponse.class, DeviceLookup.MEDIA_NS, "GetProfiles", mediaUrl, od, null, log);
            // Profiles are required once a media service exists. The four configuration lists
            // below are optional and stay null when their request fails.
            if (profiles == null)
                return false;
            od.listProfiles = profiles.getProfiles();

            publishProgress("Retrieving the media configurations...");
            GetVideoSourceConfigurationsResponse vsc = request(GetVideoSourceConfigurationsResponse.class, DeviceLookup.MEDIA_NS,
                    "GetVideoSourceConfigurations", mediaUrl, od, null, log);
            od.listVideoSourceConfigurations = vsc == null ? null : vsc.getConfigurations();
            GetVideoEncoderConfigurationsResponse vec = request(GetVideoEncoderConfigurationsResponse.class, DeviceLookup.MEDIA_NS,
                    "GetVideoEncoderConfigurations", mediaUrl, od, null, log);
            od.listVideoEncoderConfigurations = vec == null ? null : vec.getConfigurations();
            GetAudioSourceConfigurationsResponse asc = request(GetAudioSourceConfigurationsResponse.class, DeviceLookup.MEDIA_NS,
                    "GetAudioSourceConfigurations", mediaUrl, od, null, log);
            od.listAudioSourceConfigurations = asc == null ? null : asc.getConfigurations();
            GetAudioEncoderConfigurationsResponse aec = request(GetAudioEncoderConfigurationsResponse.class, DeviceLookup.MEDIA_NS,
                    "GetAudioEncoderConfigurations", mediaUrl, od, null, log);
            od.listAudioEncoderConfigurations = aec == null ? null : aec.getConfigurations();
        }

        // PTZ is optional: with no service or a failed request, listPTZConfigurations stays null
        // and the retrieval still succeeds.
        String ptzUrl = DeviceLookup.getServiceUrl(od.sAddress, DeviceLookup.getPTZServiceXAddr(od));
        if (ptzUrl != null) {
            publishProgress("Retrieving the PTZ configurations...");
            GetConfigurationsResponse ptz = request(GetConfigurationsResponse.class, DeviceLookup.PTZ_NS, "GetConfigurations", ptzUrl, od, null, log);
            if (ptz != null)
                od.listPTZConfigurations = ptz.getPTZConfiguration();
        }
        return true;
    }

    <T> T request(Class<T> cls, String namespace, String method, String url, ONVIFDevice od, SoapParam[] params, StringBuilder log) {
        // Every SOAP call passes the stored credentials and the current time shifted by
        // deviceAheadMs, recomputed on each call.
        return DeviceLookup.sendSoapRequest(cls, namespace, method, url, od.sUserName, od.sPassword, params,
                new Date(new Date().getTime() + deviceAheadMs), context, log);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Runs on the UI thread, and only the first text of each publishProgress call is shown.
        pd.setMessage(values[0]);
    }

    @Override
    protected void onPostExecute(ONVIFDevice od) {
        // The owner gets the record whether the retrieval failed or not, and sError tells the two
        // apart.
        owner.callback(od);
    }
}
