/*
 * doInBackground resolves the profile's snapshot URL through SnapshotRunnable.snapshotUrl,
 * downloads the image and shrinks it by powers of two. onPostExecute, on the UI thread, stores the
 * result in the activity and refreshes its controls. Every failure yields null, so the UI step
 * always runs.
 */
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
    final NewActivity activity;
    final Profile profile;
    final int screenPixels;

    SnapshotRetrievalTask(NewActivity activity, Profile profile, int screenPixels) {
        this.activity = activity;
        this.profile = profile;
        this.screenPixels = screenPixels;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Without a profile there is no token to ask for, so the task finishes with no picture.
        if (profile == null)
            return null;
        try {
            ONVIFDevice od = activity.od;
            // The device's own time is used when it can be read, else the phone's current time.
            Date created = DeviceLookup.getDeviceDateTime(activity, od.sAddress);
            String snapshotUrl = SnapshotRunnable.snapshotUrl(activity, od, profile.getToken(), created != null ? created : new Date(), od.uid);
            if (snapshotUrl == null)
                return null;
            Bitmap bitmap = SnapshotRunnable.download(snapshotUrl, od.sUserName, od.sPassword);
            // Halves the size until it has no more pixels than the screen.
            int scale = 1;
            // The long cast keeps the product from overflowing int. Example with screenPixels
            // 2,073,600: a 4000x3000 image has 12,000,000 pixels, 3,000,000 at scale 2 and 750,000
            // at scale 4, so it ends as 1000x750.
            while (bitmap != null && (long) (bitmap.getWidth() / scale) * (bitmap.getHeight() / scale) > screenPixels)
                scale *= 2;
            return scale == 1 ? bitmap : Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale, true);
        } catch (Exception ex) {
            utility.logException(activity, "Exception in retrieving the snapshot:", ex);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        activity.snapshot = bitmap;
        activity.showSnapshot();
        // Dismissing is skipped when the dialog is no longer showing or the activity is finishing,
        // since its window may already be going away.
        if (activity.pd.isShowing() && !activity.isFinishing())
            activity.pd.dismiss();
        activity.setControlsEnabled(true);
    }
}
