/*
 * run tries the device's own picture first, choosing the ONVIF or RTSP path by device type. It
 * falls back to videoSource.grabFrame when that yields nothing or throws, and the result, possibly
 * null, goes to saveSnapshot. The static snapshotUrl and download are shared with
 * SnapshotRetrievalTask and UpdateWidgetService, and the widget service reads back the XML file
 * that snapshotUrl writes, under the same name.
 */
package net.solrovan.onvifer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.SnapshotInfo;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.media.GetSnapshotUriResponse;
import net.solrovan.android.utility;

import org.simpleframework.xml.core.Persister;

/**
 * Takes the picture for a snapshot: the device's own snapshot (ONVIF GetSnapshotUri, or the
 * snapshot URL of an RTSP device), else the last frame shown; saveSnapshot writes the file.
 */
class SnapshotRunnable implements Runnable {
    final PlayVideoActivity activity;

    SnapshotRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            // The ONVIF path needs both an onvifDevice and a mediaProfile. Without them, as for
            // RTSP without sUriSnapshot, no request is made and only the frame fallback remains.
            if (activity.deviceInfo.deviceType == DeviceInfo.DeviceType.ONVIF && activity.onvifDevice != null && activity.mediaProfile != null) {
                // The request time is the phone's clock shifted by timeOffset, in milliseconds as
                // Date.getTime counts them.
                String snapshotUrl = snapshotUrl(activity, activity.onvifDevice, activity.mediaProfile.getToken(), new Date(new Date().getTime() + activity.timeOffset), activity.deviceId);
                if (snapshotUrl != null)
                    bitmap = download(snapshotUrl, activity.onvifDevice.sUserName, activity.onvifDevice.sPassword);
            } else if (activity.deviceInfo.deviceType == DeviceInfo.DeviceType.RTSP && activity.deviceInfo.sUriSnapshot != null) {
                bitmap = download(activity.deviceInfo.sUriSnapshot, activity.deviceInfo.sUserName, activity.deviceInfo.sPassword);
            }
        } catch (Exception ex) {
            utility.logException(activity, "Exception in taking the device snapshot:", ex);
        }
        // Also reached after an exception, since the catch above only logs.
        if (bitmap == null && activity.videoSource != null) {
            bitmap = activity.videoSource.grabFrame();
        }
        // saveSnapshot receives null when every source failed.
        activity.saveSnapshot(bitmap, activity.deviceInfo.sName);
    }

    /**
     * Asks the device for the snapshot URL of a profile (GetSnapshotUri) and caches it by device
     * for the widget; null when the device gives none.
     */
    static String snapshotUrl(Context context, ONVIFDevice od, String profileToken, Date created, String deviceId) throws Exception {
        // The SOAP call goes to the media service address resolved against sAddress, with the
        // profile token as its only parameter and created as the request time.
        GetSnapshotUriResponse response = (GetSnapshotUriResponse) DeviceLookup.callSoapService(
                GetSnapshotUriResponse.class, "http://www.onvif.org/ver10/media/wsdl", "GetSnapshotUri",
                DeviceLookup.getServiceUrl(od.sAddress, od.getMediaServiceXAddr()),
                od.sUserName, od.sPassword, new SoapParam[]{
                        new SoapParam(profileToken, "ProfileToken")
                }, created, context);
        if (response == null || response.getMediaUri() == null)
            return null;
        SnapshotInfo info = new SnapshotInfo();
        info.sSnapshotURL = response.getMediaUri().getUri();
        // The file name embeds the square of iSnapshotScale; a value of 2 gives
        // "_snapshot_info_4.xml". UpdateWidgetService builds the same name to find the file, so
        // both places must change together.
        int scale = OnviferActivity.iSnapshotScale * OnviferActivity.iSnapshotScale;
        // The file is written before returning, so a failed write throws and the caller gets no
        // URL even though the device supplied one.
        new Persister().write(info, new File(context.getDir("SnapshotInfo", Context.MODE_PRIVATE),
                deviceId + "_snapshot_info_" + scale + ".xml"));
        return info.sSnapshotURL;
    }

    /**
     * An HTTP GET of a JPEG, with Basic authorization, or Digest when the server asks for it.
     */
    static Bitmap download(String address, String user, String password) throws Exception {
        URL url = new URL(address);
        HttpURLConnection connection = open(url);
        // Basic credentials are sent up front only when a user name is given; with no user, the
        // request goes out without Authorization.
        if (user != null && !user.isEmpty()) {
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
        }
        // Reading a header sends the request, so the first response is already in hand here.
        String challenge = connection.getHeaderField("WWW-Authenticate");
        // A Digest challenge needs a new connection, because an HttpURLConnection rejects request
        // property changes once it has connected.
        if (connection.getResponseCode() == 401 && challenge != null && challenge.startsWith("Digest")) {
            connection.disconnect();
            connection = open(url);
            // The helper's result begins with "Authorization: ", which is cut off because
            // setRequestProperty takes only the value; getFile supplies the URL's path together
            // with its query.
            connection.setRequestProperty("Authorization", utility.getDigestAuthorization(user, password, challenge, 1,
                    url.getFile(), "GET").substring("Authorization: ".length()));
        }
        // An error status of 400 or above makes getInputStream throw, so a failed Digest retry
        // reaches the caller as an exception.
        InputStream in = connection.getInputStream();
        try {
            // decodeStream returns null for data it cannot decode, and callers treat that as no
            // picture.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Both timeouts are 10 s, so a silent device fails each connect or read in bounded time
     * instead of blocking the thread indefinitely.
     */
    static HttpURLConnection open(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
