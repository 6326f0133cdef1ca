/*
 * Shared set-up for the player tests. Before each test it starts a camera with the credentials
 * admin and secret, registers a pass-through H.264 decoder and mounts external storage. After each
 * test it destroys every screen started through start, then stops the camera and clears the
 * codecs. Tests store devices with addOnvif or with device and save, open them with play, and poll
 * with waitFor while worker threads deliver results to the main looper.
 */
package net.solrovan.onvifer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import camera.StandInCamera;
import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.RetrieveONVIFDeviceTask;
import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Shared set-up of the player tests: the stand-in camera, an H.264 decoder for the host, storage,
 * stored devices, and the screens started, which are stopped after each test.
 */
abstract class PlayerFixture {
    StandInCamera cam;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every screen started through start, kept so stopAll can shut each one down.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startCamera() throws Exception {
        // The credentials match those that device() and addOnvif use.
        cam = new StandInCamera("admin", "secret").start(0, 0, -1);
        // The decoder copies its input unchanged, which lets H.264 streams decode on the host. The
        // buffer sizes are 65536.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        // A mounted external storage lets snapshots and recordings be saved to the public folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopAll() {
        for (ActivityController<?> c : screens) {
            // The screens are shut down before the camera stops, so their streams end while the
            // camera is still answering.
            c.pause().stop().destroy();
        }
        cam.stop();
        // This also removes codecs that single tests registered, such as the AAC decoder.
        ShadowMediaCodec.clearCodecs();
    }

    /** Retrieves the camera as the setup screen does and stores it with both profiles chosen. */
    String addOnvif(String address) throws Exception {
        // The retrieval task is run to completion with get(), and its result callback is left
        // empty.
        ONVIFDevice od = new RetrieveONVIFDeviceTask(result -> { }, new ProgressDialog(app), app, new BooleanFlag(false))
                .execute(address, "admin", "secret").get();
        DeviceLookup.saveONVIFDevice(app, od);
        // The stored entry reuses the uid of the retrieved device, which links it to the ONVIF
        // device saved just before.
        DeviceInfo di = device(DeviceInfo.DeviceType.ONVIF, address, od.uid);
        di.sH264StreamingProfileToken = "profile_h264";
        di.sJPEGStreamingProfileToken = "profile_jpeg";
        save(di);
        return od.uid;
    }

    static DeviceInfo device(DeviceInfo.DeviceType type, String address, String uid) {
        DeviceInfo di = SetupTestSupport.device(type, uid, "Cam " + type, address);
        di.sUserName = "admin";
        di.sPassword = "secret";
        di.transportProtocol = TransportProtocol.TCP;
        return di;
    }

    /**
     * Appends the device to the stored list without checking for an existing uid, then returns
     * that uid.
     */
    String save(DeviceInfo di) {
        ListDevice list = DeviceLookup.loadDeviceList(app);
        list.listDevices.add(di);
        DeviceLookup.saveDeviceList(app, list);
        return di.uid;
    }

    <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume, and the controller is kept
        // for teardown.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    PlayVideoActivity play(String uid) {
        return start(PlayVideoActivity.class, new Intent(app, PlayVideoActivity.class).putExtra("param", uid));
    }

    /** Runs the main looper until the condition holds (worker threads post their results there), at most 30 s. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Each round checks the condition, runs the posted main-looper work, and sleeps 50 ms.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle and check after the deadline, so that work posted in the final sleep still
        // counts. The name given is used as the failure message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }
}
