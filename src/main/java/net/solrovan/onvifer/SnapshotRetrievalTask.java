package net.solrovan.onvifer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.media.GetSnapshotUriResponse;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.utility;

/**
 * The last step of the ONVIF setup: fetches the device's JPEG snapshot of the given profile, then
 * shows it, closes the wait dialog and enables Test and Save, with or without a snapshot.
 */
class SnapshotRetrievalTask extends AsyncTask<Void, Void, Bitmap> {
    final NewActivity a;
    final Profile profile;
    final int screenPixels;

    SnapshotRetrievalTask(NewActivity a, Profile profile, int screenPixels) {
        this.a = a;
        this.profile = profile;
        this.screenPixels = screenPixels;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (profile == null)
            return null;
        try {
            ONVIFDevice od = a.od;
            Date created = DeviceLookup.getDeviceDateTime(a, od.sAddress);
            GetSnapshotUriResponse response = DeviceLookup.sendSoapRequest(GetSnapshotUriResponse.class,
                    "http://www.onvif.org/ver10/media/wsdl", "GetSnapshotUri",
                    DeviceLookup.resolveXAddr(od.sAddress, od.getMediaServiceXAddr()), od.sUserName, od.sPassword,
                    new SoapParam[]{new SoapParam(profile.getToken(), "ProfileToken")},
                    created != null ? created : new Date(), a, new StringBuilder());
            if (response == null || response.getMediaUri() == null)
                return null;
            HttpURLConnection connection = (HttpURLConnection) new URL(response.getMediaUri().getUri()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (od.sUserName != null && !od.sUserName.isEmpty())
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                        (od.sUserName + ":" + od.sPassword).getBytes("UTF-8"), Base64.NO_WRAP));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                    bytes.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }
            byte[] jpeg = bytes.toByteArray();
            // Halves the decoded size until it has no more pixels than the screen.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
            int scale = 1;
            while ((long) (options.outWidth / scale) * (options.outHeight / scale) > screenPixels)
                scale *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        } catch (Exception ex) {
            utility.logException(a, "Exception in retrieving the snapshot:", ex);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        a.snapshot = bitmap;
        a.showSnapshot();
        if (a.pd.isShowing() && !a.isFinishing())
            a.pd.dismiss();
        a.setControlsEnabled(true);
    }
}
