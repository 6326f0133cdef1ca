package net.solrovan.onvifer;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.RemoteViews;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.SnapshotInfo;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Redraws the home-screen widgets: one widget for a "WidgetID" extra, every placed widget for a
 * "RequestCode" extra of one of the two repeating alarms.
 */
public class UpdateWidgetService extends IntentService {
    static int firstUpdateRequestCode = 1;
    static int secondUpdateRequestCode = 2;
    static String firstUpdateIntervalKey = "widget_update_interval_1";
    static String secondUpdateIntervalKey = "widget_update_interval_2";

    public UpdateWidgetService() {
        super("UpdateWidgetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        if (intent.hasExtra("WidgetID")) {
            updateWidget(manager, intent.getIntExtra("WidgetID", 0));
        } else if (intent.hasExtra("RequestCode")) {
            for (int id : manager.getAppWidgetIds(new ComponentName(this, OnviferAppWidgetProvider.class)))
                updateWidget(manager, id);
        }
    }

    private void updateWidget(AppWidgetManager manager, int id) {
        String uid = getSharedPreferences("app_widget_device_uid", 0).getString(String.valueOf(id), null);
        if (uid == null)
            return;
        DeviceInfo di = DeviceLookup.findDevice(DeviceLookup.loadDevices(this), uid);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.appwidget_device);
        File tile = new File(getDir("Snapshot", MODE_PRIVATE), uid + ".jpg");
        if (di == null) {
            views.setTextViewText(R.id.textViewWidgetName, "Device removed");
        } else {
            views.setTextViewText(R.id.textViewWidgetName, di.sName);
            String snapshotUrl = getSnapshotUrl(di);
            if (snapshotUrl != null)
                fetchSnapshot(snapshotUrl, di, tile);
        }
        if (tile.exists())
            views.setImageViewBitmap(R.id.imageViewWidget, BitmapFactory.decodeFile(tile.getPath()));
        else
            views.setImageViewResource(R.id.imageViewWidget, R.drawable.ic_launcher_background);
        manager.updateAppWidget(id, views);
    }

    private String getSnapshotUrl(DeviceInfo di) {
        if (di.deviceType == DeviceInfo.DeviceType.RTSP)
            return di.sUriSnapshot;
        int scale = OnviferActivity.iSnapshotScale * OnviferActivity.iSnapshotScale;
        File file = new File(getDir("SnapshotInfo", Context.MODE_PRIVATE), di.uid + "_snapshot_info_" + scale + ".xml");
        try {
            return new Persister().read(SnapshotInfo.class, file).sSnapshotURL;
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the camera's current picture as the device tile; on failure the stored tile stays. */
    private void fetchSnapshot(String snapshotUrl, DeviceInfo di, File tile) {
        File temp = new File(tile.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(snapshotUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (di.sUserName != null && di.sUserName.length() > 0) {
                String login = di.sUserName + ":" + (di.sPassword == null ? "" : di.sPassword);
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
            if (BitmapFactory.decodeFile(temp.getPath()) != null)
                temp.renameTo(tile);
        } catch (Exception e) {
            utility.logException(this, "Widget snapshot of " + di.sName + " failed", e);
        } finally {
            temp.delete();
        }
    }
}
