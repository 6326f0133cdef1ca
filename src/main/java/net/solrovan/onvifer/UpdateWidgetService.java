/*
 * Each intent is handled on the IntentService's worker thread. The widget id maps to a device uid
 * through the app_widget_device_uid preferences, the device is looked up, and a fresh picture is
 * fetched into a per-device JPEG tile under the Snapshot directory. RemoteViews with the name and
 * tile are then pushed to the widget. Pictures come from an MJPEG frame, an RTSP snapshot URL, or
 * an ONVIF snapshot URL taken from the SnapshotInfo cache that SnapshotRunnable.snapshotUrl
 * writes.
 */
package net.solrovan.onvifer;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.BooleanFlag;
import net.solrovan.android.MjpegClient;
import net.solrovan.android.MjpegFrameCallback;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.SnapshotInfo;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Redraws the home-screen widgets: one widget for a "WidgetID" extra, every placed widget for a
 * "RequestCode" extra of one of the two repeating alarms.
 */
public class UpdateWidgetService extends IntentService {
    /**
     * Request codes of the two repeating alarms; any RequestCode extra, whatever its value,
     * refreshes every widget.
     */
    static int firstUpdateRequestCode = 1;
    static int secondUpdateRequestCode = 2;
    /**
     * Preference keys naming the two alarms' update intervals.
     */
    static String firstUpdateIntervalKey = "widget_update_interval_1";
    static String secondUpdateIntervalKey = "widget_update_interval_2";

    public UpdateWidgetService() {
        super("UpdateWidgetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // WidgetID wins when both extras are present, and an intent with neither does nothing.
        if (intent.hasExtra("WidgetID")) {
            updateWidget(manager, intent.getIntExtra("WidgetID", 0));
        } else if (intent.hasExtra("RequestCode")) {
            for (int id : manager.getAppWidgetIds(new ComponentName(this, OnviferAppWidgetProvider.class)))
                updateWidget(manager, id);
        }
    }

    private void updateWidget(AppWidgetManager manager, int id) {
        // A widget with no stored device uid is left exactly as it was.
        String uid = getSharedPreferences("app_widget_device_uid", MODE_PRIVATE).getString(String.valueOf(id), null);
        if (uid == null)
            return;
        DeviceInfo di = DeviceLookup.findDevice(DeviceLookup.loadDevices(this), uid);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.appwidget_device);
        // The tile file is keyed by device uid, so widgets showing the same device share one
        // picture.
        File tile = new File(getDir("Snapshot", MODE_PRIVATE), uid + ".jpg");
        // A removed device gets the removal label but keeps its last tile if the file still
        // exists.
        if (di == null) {
            views.setTextViewText(R.id.textViewWidgetName, "Device removed");
        } else {
            views.setTextViewText(R.id.textViewWidgetName, di.sName);
            fetchSnapshot(di, tile);
        }
        // The tile is read back from disk even after a fetch, so a failed fetch shows the previous
        // picture. The launcher background appears only when no tile was ever saved.
        if (tile.exists())
            views.setImageViewBitmap(R.id.imageViewWidget, BitmapFactory.decodeFile(tile.getPath()));
        else
            views.setImageViewResource(R.id.imageViewWidget, R.drawable.ic_launcher_background);
        manager.updateAppWidget(id, views);
    }

    /** Stores the camera's current picture as the device tile: one frame of an MJPEG stream, else its snapshot; on failure the stored tile stays. */
    private void fetchSnapshot(DeviceInfo di, File tile) {
        try {
            // A one-element array lets the anonymous callback hand its frame out, since captured
            // locals must be final.
            final Bitmap[] picture = new Bitmap[1];
            if (di.deviceType == DeviceInfo.DeviceType.MJPEG) {
                final BooleanFlag stop = new BooleanFlag(false);
                new MjpegClient(di.sAddress, di.sUserName, di.sPassword, stop, new MjpegFrameCallback() {
                    @Override
                    public void onFrame(Bitmap bmp, String sError, long streamLength) {
                        picture[0] = bmp;
                        // Raises the stop flag shared with MjpegClient once a frame arrives;
                        // picture[0] holds the latest bitmap passed in.
                        stop.value = true;
                    }
                }).read();
            } else {
                String snapshotUrl = getSnapshotUrl(di);
                if (snapshotUrl != null)
                    picture[0] = SnapshotRunnable.download(snapshotUrl, di.sUserName, di.sPassword);
            }
            // The tile is written only when a picture arrived, at JPEG quality 90, and
            // try-with-resources closes the file even if compress throws.
            if (picture[0] != null)
                try (OutputStream out = new FileOutputStream(tile)) {
                    picture[0].compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
        } catch (Exception e) {
            // Errors are only logged; the caller still redraws with whatever tile exists.
            utility.logException(this, "Widget snapshot of " + di.sName + " failed", e);
        }
    }

    /** The RTSP device's snapshot URL; for ONVIF the cached one, else the stored profile's, asked of the device and cached. */
    private String getSnapshotUrl(DeviceInfo di) throws Exception {
        // For RTSP the stored URL, possibly null, is returned without contacting the device.
        if (di.deviceType == DeviceInfo.DeviceType.RTSP)
            return di.sUriSnapshot;
        // Same file name that SnapshotRunnable.snapshotUrl writes, so a URL fetched once is reused
        // without another SOAP call.
        int scale = OnviferActivity.iSnapshotScale * OnviferActivity.iSnapshotScale;
        File file = new File(getDir("SnapshotInfo", Context.MODE_PRIVATE), di.uid + "_snapshot_info_" + scale + ".xml");
        if (file.exists())
            return new Persister().read(SnapshotInfo.class, file).sSnapshotURL;
        // Any exception on this path, including from the SOAP call, propagates to fetchSnapshot's
        // catch and is logged there.
        ONVIFDevice od = DeviceLookup.getONVIFDevice(this, di.uid);
        Date created = DeviceLookup.getDeviceDateTime(this, od.sAddress);
        // The H.264 profile token is preferred, with the JPEG token as the fallback.
        return SnapshotRunnable.snapshotUrl(this, od, di.sH264StreamingProfileToken != null ? di.sH264StreamingProfileToken
                : di.sJPEGStreamingProfileToken, created != null ? created : new Date(), di.uid);
    }
}
