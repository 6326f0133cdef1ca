package net.solrovan.onvifer;

import java.util.Date;
import net.solrovan.android.BooleanFlag;
import net.solrovan.android.MapArrayAdapter;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.RetrieveONVIFDeviceTask;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.media.AddVideoEncoderConfigurationResponse;
import org.robolectric.RuntimeEnvironment;
import static net.solrovan.android.ONVIF.DeviceInfo.DeviceType.ONVIF;
import static net.solrovan.onvifer.PlayerFixture.waitFor;
import static net.solrovan.onvifer.SetupTestSupport.app;
import static net.solrovan.onvifer.SetupTestSupport.device;
import static net.solrovan.onvifer.SetupTestSupport.store;
import static net.solrovan.onvifer.SetupTestSupport.stored;
import static net.solrovan.onvifer.SetupTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import camera.StandInCamera;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.onvifer.demo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewOnvifTest {
    StandInCamera camera;

    @Before
    public void startCamera() throws Exception {
        camera = new StandInCamera("admin", "secret").start(0, 0, -1);
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void addedCameraIsListedWithItsSnapshot() throws Exception {
        // A form left (Back) while it fetches holds up no later Set up.
        ActivityController<NewActivity> left = Robolectric.buildActivity(NewActivity.class, new Intent(app(), NewActivity.class).putExtra("mode", "new")).setup();
        setUp(left.get(), camera.address(), "admin", "secret");
        left.pause().stop().destroy();
        // The form is opened only after the first one was destroyed, so its Set up must still
        // complete.
        NewActivity a = form("new", null);
        // A pasted device URL is cut down to host:port.
        setUp(a, "http://" + camera.address() + "/onvif/device_service", "admin", "secret");
        // Save becomes enabled only once the device has been retrieved.
        waitFor("Save to enable", () -> a.menu.findItem(R.id.itemSave).isEnabled());
        // Only host:port of the pasted URL remains in the address field.
        assertEquals(camera.address(), text(a, R.id.editTextAddress));
        type(a, R.id.editTextName, "Porch");
        shadowOf(a).clickMenuItem(R.id.itemSave);

        DeviceInfo d = stored().listDevices.get(0);
        assertEquals("Porch " + camera.address() + " ONVIF", d.sName + " " + d.sAddress + " " + d.deviceType);
        // Besides the device entry, the retrieved ONVIF device is stored under the same uid.
        assertNotNull(DeviceLookup.getONVIFDevice(app(), d.uid));
        assertTrue(new File(app().getDir("Snapshot", 0), d.uid + ".jpg").exists());
        // A newly built launcher must show the stored device as its one tile.
        GridView grid = Robolectric.buildActivity(OnviferActivity.class).setup().get().findViewById(R.id.gridViewDevices);
        waitFor("the tile", () -> grid.getChildCount() == 1);
        // The snapshot, not the placeholder.
        ImageView tile = grid.getChildAt(0).findViewById(R.id.imageViewTile);
        assertNotEquals(R.drawable.ic_launcher_background, shadowOf(tile.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void setupMistakesAreExplained() throws Exception {
        NewActivity a = form("new", null);
        // An empty address is rejected at once with a toast, and no progress dialog is opened.
        setUp(a, "", "admin", "secret");
        assertEquals("Please enter the IP address.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.pd.isShowing());
        // "a..b" is no valid host name, so the background lookup fails and ends with the resolve
        // toast.
        setUp(a, "a..b", "admin", "secret");
        // The page waits for the lookup without blocking.
        assertTrue(a.pd.isShowing());
        waitFor("the lookup", () -> !a.pd.isShowing());
        assertEquals("Sorry, unable to resolve the IP address.", ShadowToast.getTextOfLatestToast());
        // A wrong password gets the camera's refusal, and Save stays disabled.
        setUp(a, camera.address(), "admin", "wrong");
        waitFor("the refusal", () -> !a.pd.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Unauthorized. Please check the user name and password."));
        assertFalse(a.menu.findItem(R.id.itemSave).isEnabled());
    }

    @Test
    public void editedCameraKeepsItsUidWithNewNameAndProfiles() throws Exception {
        // Stored with the camera's real credentials so the edit form can retrieve the device.
        DeviceInfo edited = device(ONVIF, "e1", "Old name", camera.address());
        edited.sUserName = "admin";
        edited.sPassword = "secret";
        // e2 points at an address with no camera and only serves as the source for copying.
        store(edited, device(ONVIF, "e2", "Other", "127.0.0.1:9"));
        // The camera gets a second H.264 profile, as the profile editor would give it, so there is a choice.
        DeviceLookup.sendSoapRequest(AddVideoEncoderConfigurationResponse.class, "http://www.onvif.org/ver10/media/wsdl",
                "AddVideoEncoderConfiguration", "http://" + camera.address() + "/onvif/media_service", "admin", "secret",
                new SoapParam[]{new SoapParam("profile_jpeg", "ProfileToken"), new SoapParam("vec_h264", "ConfigurationToken")},
                new Date(), RuntimeEnvironment.getApplication(), new StringBuilder());
        // In "edit" mode the form retrieves the device with the stored credentials as soon as it
        // opens.
        NewActivity a = form("edit", "e1");
        waitFor("the retrieval", () -> !a.pd.isShowing());
        // Copying from another device fills the form but leaves that device alone.
        ((LinearLayout) a.findViewById(R.id.linearLayoutDevices)).getChildAt(1).performClick();
        assertEquals("Other", text(a, R.id.editTextName));
        type(a, R.id.editTextName, "Back yard");
        Spinner h264 = (Spinner) a.findViewById(R.id.spinnerH264Streaming);
        // indexOfKey finds the adapter position of profile_jpeg, which the added video encoder
        // configuration made available as an H.264 profile.
        h264.setSelection(((MapArrayAdapter<?>) h264.getAdapter()).indexOfKey("profile_jpeg"));
        shadowOf(a).clickMenuItem(R.id.itemSave);

        // The edited entry keeps uid e1 and takes the new name and the chosen H.264 profile.
        DeviceInfo e1 = DeviceLookup.findDevice(stored(), "e1");
        assertEquals("Back yard profile_jpeg", e1.sName + " " + e1.sH264StreamingProfileToken);
        assertEquals("Other", DeviceLookup.findDevice(stored(), "e2").sName);
        // Copying from e2 added no device, so there are still two.
        assertEquals(2, stored().listDevices.size());
    }

    @Test
    public void editedCameraIsSavedWhenItsRetrievalFails() throws Exception {
        // Set up before; its password has changed since, so the camera refuses the retrieval.
        ONVIFDevice od = new RetrieveONVIFDeviceTask(r -> { }, new ProgressDialog(app()), app(), new BooleanFlag(false))
                .execute(camera.address(), "admin", "secret").get();
        // Stored under e1, the uid of the device entry below.
        od.uid = "e1";
        DeviceLookup.saveONVIFDevice(app(), od);
        DeviceInfo edited = device(ONVIF, "e1", "Old name", camera.address());
        edited.sUserName = "admin";
        // The camera still wants "secret", so retrieving with "old" is refused.
        edited.sPassword = "old";
        store(edited);
        NewActivity a = form("edit", "e1");
        waitFor("the refusal", () -> !a.pd.isShowing());
        // Set up again, refused again: Save and Test stay usable.
        a.findViewById(R.id.buttonSetUp).performClick();
        waitFor("the second refusal", () -> !a.pd.isShowing());
        // Both stay enabled after a second refusal, because the device had been retrieved and
        // stored before.
        assertTrue(a.menu.findItem(R.id.itemSave).isEnabled() && a.findViewById(R.id.buttonTestVideo).isEnabled());
        type(a, R.id.editTextName, "Garage");
        shadowOf(a).clickMenuItem(R.id.itemSave);
        assertEquals("Garage", DeviceLookup.findDevice(stored(), "e1").sName);
        // The ONVIF device stored before is kept by the save, its device information included.
        assertNotNull(DeviceLookup.getONVIFDevice(app(), "e1").di);
    }

    @Test
    public void testVideoPlaysOverHttpAndReportsTheStream() throws Exception {
        NewActivity a = form("new", null);
        setUp(a, camera.address(), "admin", "secret");
        waitFor("Save to enable", () -> a.menu.findItem(R.id.itemSave).isEnabled());
        // The decoder holds the first frame, whose showing clears the status line, until the result is read.
        CountDownLatch read = new CountDownLatch(1);
        // The decoder thread waits on the latch before passing the frame on, so the result text
        // cannot be replaced before it has been read.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            try {
                // A bound of 10 seconds keeps the decoder thread from waiting forever if the latch
                // is never released.
                read.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // Copies the input to the output as the decoded frame.
            out.put(in);
        }));
        // Records every text the status line shows.
        List<String> shown = new ArrayList<>();
        ((TextView) ((ViewGroup) a.findViewById(R.id.linearLayoutProgressStatus).findViewWithTag("utilityStatusPanel"))
                .getChildAt(1)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        a.findViewById(R.id.buttonTestVideo).performClick();
        // Streaming over HTTP works, so the form never falls back to the RTSP over TCP test.
        waitFor("the stream", () -> shown.stream().anyMatch(t -> t.startsWith("Congratulations!  You have an H.264")));
        assertFalse(shown.contains("Testing the video using RTSP over TCP..."));
        // The result stays shown.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.get(shown.size() - 1).startsWith("Congratulations!"));
        // Releasing the latch lets the decoder go on; clearing the codecs removes this decoder
        // before other tests run.
        read.countDown();
        ShadowMediaCodec.clearCodecs();
        // The transport spinner keeps HTTP, the protocol the test used.
        assertEquals("HTTP", ((Spinner) a.findViewById(R.id.spinnerTransportProtocol)).getSelectedItem());
    }

    /**
     * Idles the main looper after setup so work posted while starting, such as the retrieval in
     * "edit" mode, has begun before the caller checks the form.
     */
    static NewActivity form(String mode, String uid) {
        NewActivity a = Robolectric.buildActivity(NewActivity.class,
                new Intent(app(), NewActivity.class).putExtra("mode", mode).putExtra("uid", uid)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Types all three fields before the click, since Set up reads them when pressed.
     */
    static void setUp(NewActivity a, String address, String user, String password) {
        type(a, R.id.editTextAddress, address);
        type(a, R.id.editTextUserName, user);
        type(a, R.id.editTextPassword, password);
        a.findViewById(R.id.buttonSetUp).performClick();
    }

    static void type(NewActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
