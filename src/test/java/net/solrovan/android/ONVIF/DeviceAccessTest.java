/*
 * Runs the app's RetrieveONVIFDeviceTask against a local StandInCamera under Robolectric and
 * checks the error text put into the returned device. retrieve runs the task, waits for its
 * background part, then drains the main looper so the callback fires, and returns what the
 * callback got. Each test starts its own camera through startCamera, and tearDown stops it.
 */
package net.solrovan.android.ONVIF;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import camera.StandInCamera;
import net.solrovan.android.BooleanFlag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAccessTest {
    final Context context = RuntimeEnvironment.getApplication();
    StandInCamera cam;

    @After
    public void tearDown() {
        // Stops the camera after every test, including failed ones, so the next test starts from a
        // fresh camera.
        if (cam != null)
            cam.stop();
    }

    /**
     * Keeps the started camera in cam so tearDown can find it.
     */
    StandInCamera startCamera(int discoveryPort) throws Exception {
        cam = new StandInCamera("admin", "secret").start(0, 0, discoveryPort);
        return cam;
    }

    // Runs the app's retrieval task as NewActivity does and returns what its callback receives.
    ONVIFDevice retrieve(String address, String user, String password) throws Exception {
        // The callback stores its result here, and the test thread reads it after the looper has
        // run.
        final AtomicReference<Object> result = new AtomicReference<>();
        RetrieveONVIFDeviceTask task = new RetrieveONVIFDeviceTask(result::set, new ProgressDialog(context), context, new BooleanFlag(false));
        task.execute(address, user, password);
        // Bounded wait for the background part; it throws if the task takes longer than 60
        // seconds.
        task.get(60, TimeUnit.SECONDS);
        // The callback is posted to the main looper, which Robolectric does not run on its own;
        // without idling, result would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return (ONVIFDevice) result.get();
    }

    @Test
    public void failedRetrievalsEndInTheirMessages() throws Exception {
        startCamera(-1);
        // The camera accepts only its configured password, so this attempt must end in the
        // unauthorized message.
        assertEquals("Unauthorized. Please check the user name and password.", retrieve(cam.address(), "admin", "wrong").sError);
        // An invalid address literal fails in the resolver without asking any name server.
        assertEquals("Error: Unknown host.  Please ensure the address is correct.", retrieve("0x1.1.1.1", "admin", "secret").sError);
    }
}
