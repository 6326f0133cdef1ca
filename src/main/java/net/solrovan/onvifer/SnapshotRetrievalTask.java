package net.solrovan.onvifer;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.Date;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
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
            String snapshotUrl = SnapshotRunnable.snapshotUrl(a, od, profile.getToken(), created != null ? created : new Date(), od.uid);
            if (snapshotUrl == null)
                return null;
            Bitmap bitmap = SnapshotRunnable.download(snapshotUrl, od.sUserName, od.sPassword);
            // Halves the size until it has no more pixels than the screen.
            int scale = 1;
            while (bitmap != null && (long) (bitmap.getWidth() / scale) * (bitmap.getHeight() / scale) > screenPixels)
                scale *= 2;
            return scale == 1 ? bitmap : Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale, true);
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
