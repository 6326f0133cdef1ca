package net.solrovan.onvifer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;

import org.robolectric.RuntimeEnvironment;

/** Waiting and set-up shared by the setup-screen tests. */
final class SetupTestSupport {
    private SetupTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (worker threads post their results there). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    static void setPreference(String key, String value) {
        app().getSharedPreferences("preferences", 0).edit().putString(key, value).commit();
    }

    static DeviceInfo device(DeviceInfo.DeviceType type, String uid, String name, String address) {
        DeviceInfo d = new DeviceInfo();
        d.deviceType = type;
        d.uid = uid;
        d.sName = name;
        d.sAddress = address;
        return d;
    }

    static void store(DeviceInfo... devices) {
        ListDevice list = new ListDevice();
        for (DeviceInfo d : devices)
            list.listDevices.add(d);
        DeviceLookup.saveDeviceList(app(), list);
    }

    static ListDevice stored() {
        return DeviceLookup.loadDeviceList(app());
    }
}
