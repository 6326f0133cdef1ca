package net.solrovan.android.ONVIF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import camera.StandInCamera;
import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.ver10.schema.PTZPreset;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;
import net.solrovan.android.ONVIF.ver20.ptz.GetPresetsResponse;
import net.solrovan.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceAccessTest {
    final Context context = RuntimeEnvironment.getApplication();
    StandInCamera cam;

    @After
    public void tearDown() {
        if (cam != null)
            cam.stop();
    }

    StandInCamera startCamera(int discoveryPort) throws Exception {
        cam = new StandInCamera("admin", "secret").start(0, 0, discoveryPort);
        return cam;
    }

    // Runs the app's retrieval task as NewActivity does and returns what its callback receives.
    ONVIFDevice retrieve(String address, String user, String password) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        RetrieveONVIFDeviceTask task = new RetrieveONVIFDeviceTask(result::set, new ProgressDialog(context), context, new BooleanFlag(false));
        task.execute(address, user, password);
        task.get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return (ONVIFDevice) result.get();
    }

    @Test
    public void retrievedCameraFillsTheDeviceAndIsStored() throws Exception {
        startCamera(-1);
        ONVIFDevice od = retrieve(cam.address(), "admin", "secret");
        assertNull(od.sError);
        assertEquals("SIC-100", od.di.getModel());
        assertEquals(2, od.listProfiles.size());
        assertEquals("ptz0", od.listPTZConfigurations.get(0).getToken());

        StreamInfo si = DeviceLookup.getStreamInfo(od, 0, TransportProtocol.TCP, "profile_h264", context);
        assertEquals(cam.rtspUrl("profile_h264"), si.sStreamURL);

        DeviceLookup.saveONVIFDevice(context, od);
        ONVIFDevice back = DeviceLookup.getONVIFDevice(context, od.uid);
        assertEquals(od.sAddress, back.sAddress);
        assertEquals("profile_jpeg", back.listProfiles.get(1).getToken());
        assertEquals(od.getMediaServiceXAddr(), back.getMediaServiceXAddr());
    }

    @Test
    public void failedRetrievalsEndInTheirMessages() throws Exception {
        startCamera(-1);
        assertEquals("Unauthorized. Please check the user name and password.", retrieve(cam.address(), "admin", "wrong").sError);
        // An invalid address literal fails in the resolver without asking any name server.
        assertEquals("Error: Unknown host.  Please ensure the address is correct.", retrieve("0x1.1.1.1", "admin", "secret").sError);
    }

    @Test
    public void discoveryOnTheAddressSettingReportsTheCameraOnce() throws Exception {
        startCamera(3702);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("preferences", 0).edit().putString("WS_DISCOVERY_ADDRESS", "127.0.0.1").commit();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final List<ProbeMatch> found = Collections.synchronizedList(new ArrayList<ProbeMatch>());
        final AtomicReference<String> status = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        new DeviceDiscovery(activity, new BooleanFlag(false), new DiscoveryCallback() {
            public void onStatus(String sStatus) {
                status.set(sStatus);
                done.countDown();
            }

            public void onDeviceFound(ProbeMatch probeMatch) {
                found.add(probeMatch);
            }
        }).startDiscovery();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(1, found.size());
        assertEquals("http://" + cam.address() + "/onvif/device_service", found.get(0).XAddrs);
        assertEquals(activity.getString(R.string.discovery_finished), status.get());
    }

    @Test
    public void continuousPanIsStoppedAndPresetsAreSetAndGoneTo() throws Exception {
        startCamera(-1);
        ONVIFDevice od = retrieve(cam.address(), "admin", "secret");
        Profile profile = DeviceLookup.findProfile("profile_h264", od.listProfiles);
        // No PTZ options: a continuous move and, a second later, its stop.
        DeviceLookup.ptzPan(context, od, profile, -0.25f, 0.5f, new Date(), null);
        waitFor(cam, 2);
        assertEquals("[ContinuousMove profile_h264 pan=-0.25,0.5, Stop profile_h264]", cam.moves().toString());

        DeviceLookup.setPreset(context, od, "profile_h264", "door", null);
        waitFor(cam, 3);
        GetPresetsResponse presets = (GetPresetsResponse) DeviceLookup.callSoapService(GetPresetsResponse.class, DeviceLookup.PTZ_NS, "GetPresets",
                DeviceLookup.getServiceUrl(od.sAddress, DeviceLookup.getPTZServiceXAddr(od)), od.sUserName, od.sPassword,
                new SoapParam[]{new SoapParam("profile_h264", "ProfileToken")}, new Date(), context);
        PTZPreset door = presets.getPreset().get(0);
        assertEquals("door", door.getName());
        DeviceLookup.gotoPreset(context, od, "profile_h264", door);
        waitFor(cam, 4);
        assertEquals("GotoPreset " + door.getToken(), cam.moves().get(3));
    }

    static void waitFor(StandInCamera cam, int moves) throws InterruptedException {
        for (int i = 0; i < 100 && cam.moves().size() < moves; i++)
            Thread.sleep(100);
    }

    @Test
    public void storedDeviceListKeepsEntriesOrderAndFields() {
        assertEquals(0, DeviceLookup.loadDeviceList(context).listDevices.size());
        ListDevice ld = new ListDevice();
        for (DeviceInfo.DeviceType type : DeviceInfo.DeviceType.values()) {
            DeviceInfo di = new DeviceInfo();
            di.uid = "uid-" + type;
            di.sName = "Camera " + type;
            di.deviceType = type;
            ld.listDevices.add(0, di);
        }
        ld.listDevices.get(0).orientation = DeviceInfo.Orientation.PORTRAIT;
        ld.listDevices.get(0).iONVIF_RTSP_OverwritePort = 10554;
        ld.listDevices.get(2).transportProtocol = TransportProtocol.UDP;
        // A reorder can leave a hole; it is not stored.
        ld.listDevices.add(1, null);
        DeviceLookup.saveDeviceList(context, ld);

        ListDevice back = DeviceLookup.loadDeviceList(context);
        assertEquals(3, back.listDevices.size());
        assertEquals("Camera MJPEG", back.listDevices.get(0).sName);
        assertEquals(DeviceInfo.Orientation.PORTRAIT, back.listDevices.get(0).orientation);
        assertEquals(10554, back.listDevices.get(0).iONVIF_RTSP_OverwritePort);
        assertNull(back.listDevices.get(0).transportProtocol);
        DeviceInfo onvif = DeviceLookup.findDevice(back, "uid-ONVIF");
        assertSame(back.listDevices.get(2), onvif);
        assertEquals(DeviceInfo.DeviceType.ONVIF, onvif.deviceType);
        assertEquals(TransportProtocol.UDP, onvif.transportProtocol);
        assertEquals(DeviceInfo.Orientation.AUTO, onvif.orientation);
        assertEquals(-1, onvif.iONVIF_RTSP_OverwritePort);
        assertNull(DeviceLookup.findDevice(back, "missing"));
    }
}
