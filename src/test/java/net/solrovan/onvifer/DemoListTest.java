/*
 * Runs DemoListActivity against a local DemoListServer whose URL replaces the DEMO_LIST_URL
 * preference. The tests cover three cases: opening a demo entry as a filled ONVIF form, sharing a
 * stored device and removing it again, and failing to reach the service. Entries show up as
 * buttons in linearLayoutDemoList after background fetches, so each check first waits for the
 * expected child count. The server is started before each test and stopped after it.
 */
package net.solrovan.onvifer;

import static net.solrovan.android.ONVIF.DeviceInfo.DeviceType.MJPEG;
import static net.solrovan.android.ONVIF.DeviceInfo.DeviceType.ONVIF;
import static net.solrovan.onvifer.PlayerFixture.waitFor;
import static net.solrovan.onvifer.SetupTestSupport.device;
import static net.solrovan.onvifer.SetupTestSupport.setPreference;
import static net.solrovan.onvifer.SetupTestSupport.store;
import static net.solrovan.onvifer.SetupTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import demolist.DemoListServer;

import net.solrovan.onvifer.demo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DemoListTest {
    DemoListServer server;

    @Before
    public void startService() throws Exception {
        // The ONVIF address and credentials given here are the values expected in the form.
        server = DemoListServer.start(0, "127.0.0.1:8080", "admin", "secret", "rtsp://127.0.0.1:8554/profile_h264");
        setPreference("DEMO_LIST_URL", server.url());
    }

    @After
    public void stopService() {
        server.stop();
    }

    @Test
    public void tryingADemoCameraOpensTheFilledOnvifForm() throws Exception {
        DemoListActivity a = Robolectric.buildActivity(DemoListActivity.class).setup().get();
        // The two entries come from the server and show up only after the fetch, once the progress
        // dialog is dismissed.
        waitFor("the demo list", () -> entries(a).getChildCount() == 2);
        assertFalse(a.pd.isShowing());
        Button onvif = (Button) entries(a).getChildAt(0);
        assertEquals("Demo ONVIF camera", onvif.getText().toString());
        onvif.performClick();
        // The intent the click started is replayed into a real NewActivity so its fields can be
        // read.
        NewActivity form = Robolectric.buildActivity(NewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("127.0.0.1:8080 Demo ONVIF camera admin secret", text(form, R.id.editTextAddress) + " "
                + text(form, R.id.editTextName) + " " + text(form, R.id.editTextUserName) + " " + text(form, R.id.editTextPassword));
    }

    @Test
    public void sharedDeviceAppearsAndRemoveYoursLeavesTheOthers() throws Exception {
        // One ONVIF and one MJPEG device are stored, so the share dialog shows only the ONVIF one.
        store(device(ONVIF, "m", "My camera", "127.0.0.1:9"), device(MJPEG, "j", "My MJPEG", "http://127.0.0.1:9/m"));
        DemoListActivity a = Robolectric.buildActivity(DemoListActivity.class).setup().get();
        waitFor("the demo list", () -> entries(a).getChildCount() == 2);
        a.findViewById(R.id.btShareDevice).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, choices.getCount()); // only ONVIF and RTSP devices can be shared
        shadowOf(choices).performItemClick(0);
        // The shared device is appended after the two demo entries, at index 2.
        waitFor("the shared device", () -> entries(a).getChildCount() == 3);
        assertEquals("My camera", ((Button) entries(a).getChildAt(2)).getText().toString());

        a.findViewById(R.id.btRemoveYours).performClick();
        waitFor("my entry to leave", () -> entries(a).getChildCount() == 2);
        // Removal drops only the shared entry, so the RTSP demo stays at index 1.
        assertEquals("Demo RTSP stream", ((Button) entries(a).getChildAt(1)).getText().toString());
    }

    @Test
    public void unreachableServiceIsReported() throws Exception {
        // Nothing listens on port 1, so the fetch fails. The activity must stay open, show the
        // message and list no entries.
        setPreference("DEMO_LIST_URL", "http://127.0.0.1:1/demo-list");
        DemoListActivity a = Robolectric.buildActivity(DemoListActivity.class).setup().get();
        waitFor("the message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sorry, the demo list could not be retrieved."));
        assertFalse(a.isFinishing());
        assertEquals(0, entries(a).getChildCount());
    }

    /**
     * Entries are the buttons added to this layout.
     */
    static LinearLayout entries(DemoListActivity a) {
        return a.findViewById(R.id.linearLayoutDemoList);
    }
}
