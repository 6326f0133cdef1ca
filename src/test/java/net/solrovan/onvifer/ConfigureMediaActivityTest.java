/*
 * Registers a device from the fixture's camera and clears its stored JPEG and H.264 profile
 * tokens. It then picks both profiles through ConfigureMediaActivity's single-item dialogs and
 * checks that the saved device list holds the chosen tokens. The JPEG token is then shown driving
 * PlayVideoActivity's stream URL once JPEG is the device's default mode.
 */
package net.solrovan.onvifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.onvifer.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigureMediaActivityTest extends PlayerFixture {

    /**
     * Exactly one profile must be offered. Resetting the dialog shadows afterwards makes the next
     * getLatestAlertDialog return the dialog opened by the next click.
     */
    void choose(ConfigureMediaActivity a, int button, String profile) {
        a.findViewById(button).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList(profile), Arrays.asList(dialog.getItems()));
        dialog.clickOnItem(0);
        ShadowDialog.reset();
    }

    @Test
    public void chooseTheProfilesThenPlayWithThem() throws Exception {
        String uid = addOnvif(cam.address());
        ListDevice list = DeviceLookup.loadDeviceList(app);
        DeviceInfo stored = DeviceLookup.findDevice(list, uid);
        // With both tokens cleared, any token found later can only come from the dialog choices.
        stored.sJPEGStreamingProfileToken = stored.sH264StreamingProfileToken = null;
        DeviceLookup.saveDeviceList(app, list);
        ConfigureMediaActivity a = start(ConfigureMediaActivity.class,
                new Intent(app, ConfigureMediaActivity.class).putExtra("param", uid));

        choose(a, R.id.buttonStreamingJPEGProfile, "JPEG stream(320x240)");
        choose(a, R.id.buttonRecordingH264Profile, "H264 stream(160x120)");
        DeviceInfo di = DeviceLookup.findDevice(DeviceLookup.loadDeviceList(app), uid);
        assertEquals("profile_jpeg", di.sJPEGStreamingProfileToken);
        assertEquals("profile_h264", di.sH264StreamingProfileToken);

        // The device id is the key in this preferences file, so the player starts in JPEG mode for
        // this device.
        app.getSharedPreferences("default_streaming_mode", 0).edit().putString(uid, "JPEG").commit();
        PlayVideoActivity p = play(uid);
        waitFor("JPEG stream", () -> p.streamInfo != null);
        assertEquals("profile_jpeg", p.mediaProfile.getToken());
        assertTrue(p.streamInfo.sStreamURL.endsWith("/profile_jpeg"));
    }
}
