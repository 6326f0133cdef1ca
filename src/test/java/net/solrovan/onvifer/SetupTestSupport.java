/*
 * Static helpers for the Robolectric setup-screen tests: the test application, an EditText's text
 * by view id, a string written to the "preferences" shared preferences, a DeviceInfo built from
 * type, uid, name and address, and the device list saved or loaded through DeviceLookup.
 */
package net.solrovan.onvifer;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;

import org.robolectric.RuntimeEnvironment;

/** Set-up shared by the setup-screen tests. */
final class SetupTestSupport {
    private SetupTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    static void setPreference(String key, String value) {
        // commit() writes before returning, so a screen created afterwards already sees the value.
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
        // A new list holding only the given devices, in argument order, is what gets saved.
        ListDevice list = new ListDevice();
        for (DeviceInfo d : devices)
            list.listDevices.add(d);
        DeviceLookup.saveDeviceList(app(), list);
    }

    static ListDevice stored() {
        return DeviceLookup.loadDeviceList(app());
    }
}
