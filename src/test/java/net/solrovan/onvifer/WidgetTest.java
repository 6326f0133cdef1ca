/*
 * Robolectric tests of the home-screen widget. Devices are stored through DeviceLookup and widgets
 * are created through the shadow AppWidgetManager. UpdateWidgetService is run by hand on the
 * intent the configure screen or an alarm would start, and the widget's view is then read back
 * from the shadow. Tiles are JPEGs named <uid>.jpg in the private Snapshot directory, and pixel
 * colours tell a stored tile from a fresh camera picture. The widget-to-device binding lives in
 * the app_widget_device_uid preferences, keyed by widget id.
 */
package net.solrovan.onvifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import camera.StandInCamera;
import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.RetrieveONVIFDeviceTask;
import net.solrovan.onvifer.demo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /**
     * The shadow creates widgets without a launcher and returns the view last sent to each widget
     * id, which is how the tests read what the service drew.
     */
    final ShadowAppWidgetManager shadowWidgets = shadowOf(widgets);
    StandInCamera cam;

    @After
    public void tearDown() {
        if (cam != null)
            cam.stop();
    }

    DeviceInfo storeRtspDevice(String name, String snapshotUrl) throws Exception {
        return storeDevice(name, DeviceInfo.DeviceType.RTSP, null, snapshotUrl);
    }

    DeviceInfo storeDevice(String name, DeviceInfo.DeviceType type, String address, String snapshotUrl) throws Exception {
        DeviceInfo di = new DeviceInfo();
        di.uid = name + "-uid";
        di.sName = name;
        di.deviceType = type;
        di.sAddress = address;
        di.sUriSnapshot = snapshotUrl;
        di.sH264StreamingProfileToken = "profile_h264";
        di.sUserName = "admin";
        di.sPassword = "secret";
        // Loading the stored list first makes the calls add up: storing Porch and then Garden
        // leaves Garden at index 1, which the grid check below relies on.
        ListDevice ld = DeviceLookup.loadDevices(app);
        ld.listDevices.add(di);
        DeviceLookup.saveDevices(app, ld);
        return di;
    }

    void storeTile(String uid, int color) throws Exception {
        Bitmap tile = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        tile.eraseColor(color);
        // An 8x8 single-colour JPEG written where the tests expect a device's stored tile. Its
        // single colour lets a test tell it apart from a picture fetched from the camera.
        try (FileOutputStream out = new FileOutputStream(new File(app.getDir("Snapshot", Context.MODE_PRIVATE), uid + ".jpg"))) {
            tile.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    // Runs the service for the intent the provider or the alarm would send, and returns the widget's view.
    View runService(Intent intent, int widgetId) {
        // onHandleIntent is called directly on the test thread, so the whole update, network
        // fetches included, has finished before the widget's view is read.
        Robolectric.buildIntentService(UpdateWidgetService.class, intent).create().get().onHandleIntent(intent);
        return shadowWidgets.getViewFor(widgetId);
    }

    int placeWidget() {
        return shadowWidgets.createWidget(OnviferAppWidgetProvider.class, R.layout.appwidget_device);
    }

    @Test
    public void placingAWidgetBindsTheChosenCameraAndShowsItsPicture() throws Exception {
        storeRtspDevice("Porch", null);
        DeviceInfo garden = storeRtspDevice("Garden", null);
        storeTile(garden.uid, 0xff00ff00);
        int widgetId = placeWidget();

        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        OnviferAppWedgetConfigure screen = Robolectric.buildActivity(OnviferAppWedgetConfigure.class, configure).setup().get();
        GridView grid = screen.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(1, null, grid);
        assertEquals("Garden", ((TextView) item.findViewById(R.id.textViewDeviceName)).getText().toString());
        item.findViewById(R.id.imageButtonDevice).performClick();

        // Tapping the item binds the widget: its id, as a string, maps to the chosen uid in
        // app_widget_device_uid, and the screen finishes with RESULT_OK.
        assertEquals(garden.uid, app.getSharedPreferences("app_widget_device_uid", 0).getString(String.valueOf(widgetId), null));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(widgetId, started.getIntExtra("WidgetID", -1));
        View shown = runService(started, widgetId);
        assertEquals("Garden", ((TextView) shown.findViewById(R.id.textViewWidgetName)).getText().toString());
        Bitmap picture = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.imageViewWidget)).getDrawable()).getBitmap();
        int pixel = picture.getPixel(4, 4);
        // JPEG compression shifts colours a little, so the pure green tile is checked with
        // margins: green above 200, red below 60.
        assertTrue(android.graphics.Color.green(pixel) > 200 && android.graphics.Color.red(pixel) < 60);
    }

    int placeWidget(String uid) {
        int widgetId = placeWidget();
        app.getSharedPreferences("app_widget_device_uid", 0).edit().putString(String.valueOf(widgetId), uid).commit();
        return widgetId;
    }

    static int pixel(File tile) {
        Bitmap picture = BitmapFactory.decodeFile(tile.getPath());
        // x = width/16 lies inside the first of the eight bars the camera draws. For a 320-pixel
        // JPEG, x = 20, and that bar spans 0 to 40.
        return picture.getPixel(picture.getWidth() / 16, picture.getHeight() / 2);   // the camera's white bar
    }

    @Test
    public void alarmsRefreshEveryWidgetFromTheCamera() throws Exception {
        // The HTTP and RTSP ports are chosen freely, and -1 leaves WS-Discovery off, so port 3702
        // is never needed.
        cam = new StandInCamera("admin", "secret").start(0, 0, -1);
        DeviceInfo di = storeRtspDevice("Drive", cam.snapshotUrl());
        int widgetId = placeWidget(di.uid);
        // An ONVIF camera with no snapshot URL cached yet, and an MJPEG camera, each with a stored blue tile.
        ONVIFDevice od = new RetrieveONVIFDeviceTask(result -> { }, new ProgressDialog(app), app, new BooleanFlag(false))
                .execute(cam.address(), "admin", "secret").get();
        // The uid must equal what storeDevice gives the name Gate, "Gate-uid", so that the
        // DeviceInfo below and this ONVIFDevice describe the same camera.
        od.uid = "Gate-uid";
        DeviceLookup.saveONVIFDevice(app, od);
        DeviceInfo onvif = storeDevice("Gate", DeviceInfo.DeviceType.ONVIF, cam.address(), null), mjpeg = storeDevice("Hall", DeviceInfo.DeviceType.MJPEG, cam.mjpegUrl(), null);
        for (DeviceInfo other : new DeviceInfo[]{onvif, mjpeg}) {
            // A blue tile cannot pass the red-and-green check below, so passing it proves the
            // refresh replaced the tile.
            storeTile(other.uid, 0xff0000ff);
            placeWidget(other.uid);
        }

        // Only the Drive widget id is passed, yet exactly two alarms are expected, one for each
        // request code of UpdateWidgetService.
        new OnviferAppWidgetProvider().onUpdate(app, widgets, new int[]{widgetId});
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        java.util.Set<Integer> codes = new java.util.HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms())
            codes.add(shadowOf(scheduled.operation).getSavedIntent().getIntExtra("RequestCode", 0));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(UpdateWidgetService.firstUpdateRequestCode,
                UpdateWidgetService.secondUpdateRequestCode)), codes);
        // Only the first alarm's saved intent is run. The checks below expect that one run to
        // refresh the tiles of all three devices.
        Intent alarm = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();

        File tile = new File(app.getDir("Snapshot", Context.MODE_PRIVATE), di.uid + ".jpg");
        // The Drive tile does not exist yet, so its later nonzero length proves a fetch from
        // snapshotUrl().
        assertTrue(!tile.exists());
        View shown = runService(alarm, widgetId);
        assertTrue("the camera's snapshot is stored as the tile", tile.length() > 0);
        assertEquals("Drive", ((TextView) shown.findViewById(R.id.textViewWidgetName)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.imageViewWidget)).getDrawable());
        for (DeviceInfo other : new DeviceInfo[]{onvif, mjpeg}) {
            int pixel = pixel(new File(app.getDir("Snapshot", Context.MODE_PRIVATE), other.uid + ".jpg"));
            assertTrue(other.sName + "'s tile is the camera's picture now", android.graphics.Color.red(pixel) > 200 && android.graphics.Color.green(pixel) > 200);
        }
        // Gate has no cached snapshot URL, so the camera must have been asked for one. The answer
        // is cached under SnapshotInfo, named by the uid and iSnapshotScale squared.
        assertTrue(cam.operations().contains("GetSnapshotUri"));
        assertTrue("the ONVIF snapshot URL is cached", new File(app.getDir("SnapshotInfo", Context.MODE_PRIVATE),
                od.uid + "_snapshot_info_" + OnviferActivity.iSnapshotScale * OnviferActivity.iSnapshotScale + ".xml").exists());
    }

    @Test
    public void anUnreachableCameraKeepsTheStoredTile() throws Exception {
        // A snapshot URL on the loopback address at which the test expects no server to answer.
        DeviceInfo di = storeRtspDevice("Shed", "http://127.0.0.1:9/snapshot.jpg");
        storeTile(di.uid, 0xff0000ff);
        File tile = new File(app.getDir("Snapshot", Context.MODE_PRIVATE), di.uid + ".jpg");
        long before = tile.length();
        int widgetId = placeWidget(di.uid);

        View shown = runService(new Intent().putExtra("WidgetID", widgetId), widgetId);
        // An unchanged length means the failed fetch left the blue tile in place, and the widget
        // still shows a picture.
        assertEquals(before, tile.length());
        assertEquals("Shed", ((TextView) shown.findViewById(R.id.textViewWidgetName)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.imageViewWidget)).getDrawable());
    }
}
