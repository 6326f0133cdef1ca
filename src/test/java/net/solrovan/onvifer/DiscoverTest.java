/*
 * Drives WS-Discovery from the home screen to the ONVIF form. The discovery address preference
 * points at loopback, where the StandInCamera answers, and a connected Wi-Fi network is reported
 * to the connectivity service. The Discover button appears with the device count, and each started
 * intent is replayed into the next activity. DiscoverActivity then lists the camera, and choosing
 * it opens NewActivity with the camera's address and name filled in.
 */
package net.solrovan.onvifer;

import static net.solrovan.onvifer.PlayerFixture.waitFor;
import static net.solrovan.onvifer.SetupTestSupport.app;
import static net.solrovan.onvifer.SetupTestSupport.setPreference;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import camera.StandInCamera;

import net.solrovan.onvifer.demo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    StandInCamera camera;

    /**
     * The camera is created inside the test, so this stops it after each run.
     */
    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void discoveredCameraOpensTheFilledOnvifForm() throws Exception {
        camera = new StandInCamera("admin", "secret").start();
        // With loopback as the discovery address, the probe reaches the local camera.
        setPreference("WS_DISCOVERY_ADDRESS", "127.0.0.1");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        Button discover = home.findViewById(R.id.btDiscover);
        // The button stays hidden until discovery has found something, and then shows the count.
        waitFor("the Discover button", () -> discover.getVisibility() == View.VISIBLE);
        assertEquals("Discovered devices: 1", discover.getText().toString());

        discover.performClick();
        ActivityController<DiscoverActivity> controller =
                Robolectric.buildActivity(DiscoverActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ListView list = controller.get().findViewById(R.id.listViewDiscovered);
        waitFor("the camera in the list", () -> list.getCount() == 1);
        assertEquals("Stand-in Camera", list.getItemAtPosition(0));
        // Clicking item 0 starts NewActivity, which is built from that intent.
        list.performItemClick(null, 0, 0);
        NewActivity form = Robolectric.buildActivity(NewActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        controller.pause();
        // The form is compared with the camera's own address and its discovered name.
        assertEquals(camera.address(), ((EditText) form.findViewById(R.id.editTextAddress)).getText().toString());
        assertEquals("Stand-in Camera", ((EditText) form.findViewById(R.id.editTextName)).getText().toString());
    }
}
