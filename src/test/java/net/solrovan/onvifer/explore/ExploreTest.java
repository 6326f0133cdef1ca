/*
 * Robolectric tests of the explore screens, run against a StandInCamera on loopback. store()
 * retrieves the camera through RetrieveONVIFDeviceTask and saves it as the setup screen would, and
 * explore() opens ExploreActivity for its uid. open() and press() click an item or a labelled
 * view, then build the activity that click started. Asynchronous loading is awaited by polling
 * with waitFor, which idles the main looper between checks. has() flattens every TextView under a
 * view into "text|" pieces, so assertions can match label-value pairs in order.
 */
package net.solrovan.onvifer.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import camera.StandInCamera;
import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.RetrieveONVIFDeviceTask;
import net.solrovan.android.ONVIF.ver10.media.GetServiceCapabilitiesResponse;
import net.solrovan.onvifer.demo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The camera starts only where a test calls start. tearDown's stop() skips the null sockets of
     * a camera never started.
     */
    StandInCamera cam = new StandInCamera("admin", "secret");
    String uid;

    @After
    public void tearDown() {
        cam.stop();
    }

    // Stores the camera as the ONVIF setup screen does.
    ONVIFDevice store() throws Exception {
        // The task's callback fills result. get waits up to 60 s for the task, and idling the main
        // looper then lets a callback posted there run before result is read.
        AtomicReference<Object> result = new AtomicReference<>();
        new RetrieveONVIFDeviceTask(result::set, new ProgressDialog(context), context, new BooleanFlag(false))
                .execute(cam.address(), "admin", "secret").get(60, TimeUnit.SECONDS);
        idle();
        ONVIFDevice od = (ONVIFDevice) result.get();
        od.sName = "Cam";
        // The device is named Cam and saved twice: as an ONVIFDevice, and as the only entry of the
        // device list. Its uid is kept in the field for the intents below.
        DeviceLookup.saveONVIFDevice(context, od);
        DeviceInfo di = new DeviceInfo();
        di.uid = uid = od.uid;
        di.sName = od.sName;
        di.sAddress = od.sAddress;
        di.sUserName = od.sUserName;
        di.sPassword = od.sPassword;
        ListDevice ld = new ListDevice();
        ld.listDevices.add(di);
        DeviceLookup.saveDeviceList(context, ld);
        return od;
    }

    ExploreActivity explore(boolean reachable) throws Exception {
        cam.start(0, 0, -1);
        store();
        // Stopping after store() leaves a saved device whose address no longer answers.
        if (!reachable)
            cam.stop();
        ExploreActivity a = Robolectric.buildActivity(ExploreActivity.class, new Intent().putExtra("uid", uid)).setup().get();
        // Earlier tests' streams may still post toasts of their own, so only the loader's message ends the wait.
        waitFor(() -> a.getExpandableListAdapter() != null || String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sorry, unable to display"));
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier c) throws Exception {
        // Up to 600 rounds of 50 ms, about 30 s, each idling the main looper so that posted work
        // is delivered. The final assert fails the test on timeout.
        for (int i = 0; i < 600 && !c.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(c.getAsBoolean());
    }

    static Activity started(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        // The next started intent is built into its activity class. The call then waits until the
        // latest dialog is gone or no longer showing.
        Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    // Taps the explore item with this title.
    static Activity open(ExploreActivity a, String title) throws Exception {
        ExpandableListView list = a.getExpandableListView();
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        // Every child of every group is checked, and each one whose MenuItem2 title matches is
        // clicked at its flat list position.
        for (int g = 0; g < ad.getGroupCount(); g++)
            for (int c = 0; c < ad.getChildrenCount(g); c++)
                if (title.equals(((MenuItem2) ad.getChild(g, c)).getTitle()))
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        return started(a);
    }

    static Activity press(Activity a, String label) throws Exception {
        idle();
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches label. With none found, get(0) throws and the
        // test fails.
        found.get(0).performClick();
        return started(a);
    }

    static String text(View v) {
        // Depth-first, each TextView adds its text and a "|", so a label beside its value reads
        // "Model|SIC-100|", the form has() looks for.
        if (v instanceof TextView)
            return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static void has(Object o, String part) {
        idle();
        View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
        assertTrue(text(v), text(v).contains(part));
    }

    @Test
    public void exploreCameraListsGroupsAndShowsItsValues() throws Exception {
        ExploreActivity a = explore(true);
        ExpandableListAdapter ad = a.getExpandableListAdapter();
        assertEquals(3, ad.getGroupCount());
        // Three groups with 11, 11 and 3 items. Item 6 of the first group names the device proxy
        // addresses.
        assertEquals(List.of(11, 11, 3), List.of(ad.getChildrenCount(0), ad.getChildrenCount(1), ad.getChildrenCount(2)));
        assertEquals("Device Proxy (DP) Addresses", ((MenuItem2) ad.getChild(0, 6)).getTitle());
        has(open(a, "Device Information"), "Model|SIC-100|");
        // The camera reports two supported versions, 2.40 and 2.60, and a PTZ service.
        has(open(a, "Capabilities"), "ONVIF Version|2.40 2.60 |PTZ|Yes|");
        has(open(a, "Network Interfaces"), "Edit eth0|");
        has(open(a, "DNS Information"), "Manual DNS|127.0.0.1\n|Search Domain|localdomain");
        has(open(a, "Scopes"), "onvif://www.onvif.org/hardware/SIC-100");
        has(open(a, "Services"), "http://www.onvif.org/ver20/ptz/wsdl");
        has(open(a, "Media Profiles"), "H264 stream|JPEG stream|");
        // Use Count is 1 because the camera counts vec_h264 only in profile_h264, not in
        // profile_jpeg.
        has(open(a, "Video Encoder Configurations"), "H264 encoder|Token: vec_h264\nUse Count: 1|");
        has(open(a, "PTZ Nodes"), "ptznode0");
    }

    @Test
    public void networkInterfaceShowsDhcpAndAddresses() throws Exception {
        Activity edit = press(open(explore(true), "Network Interfaces"), "Edit eth0");
        assertFalse(((ToggleButton) edit.findViewById(R.id.toggleButtonDHCP)).isChecked());
        has(edit.findViewById(R.id.lineareLayoutFixedIP4Addresses), "127.0.0.1| / |8|");
    }

    Activity profile() throws Exception {
        Activity p = press(open(explore(true), "Media Profiles"), "H264 stream");
        has(p, "Video Encoder Configuration|H264 encoder|");
        return p;
    }

    @Test
    public void profileListsPresets() throws Exception {
        Activity p = profile();
        DeviceLookup.setPreset(p, DeviceLookup.getONVIFDevice(p, uid), "profile_h264", "Door", null);
        // Waiting on the camera's own record makes sure the preset exists before the presets
        // screen reads it back. It reads back as preset_1, the first token a new camera gives.
        waitFor(() -> cam.presets().containsValue("Door"));
        has(press(p, "PTZ Presets"), "Door|preset_1|");
    }

    @Test
    public void profileEditorChangesTheVideoEncoder() throws Exception {
        Activity edit = press(profile(), "Edit Profile");
        ((Spinner) edit.findViewById(R.id.spinnerVideoEncoderConfigurations)).setSelection(1);
        waitFor(() -> "The profile has been changed.".equals(ShadowToast.getTextOfLatestToast()));
        // store() reads the profiles from the camera again, and profile 0 is profile_h264.
        assertEquals("vec_jpeg", store().listProfiles.get(0).getVideoEncoderConfiguration().getToken());
    }

    @Test
    public void encoderConfigurationsOpenForEditing() throws Exception {
        Activity edit = press(profile(), "Edit Profile");
        edit.findViewById(R.id.imageButtonEditVideoEncoderConfiguration).performClick();
        has(started(edit), "Token:vec_h264|Use Count: 1|");
        edit.findViewById(R.id.imageButtonEditAudioEncoderConfiguration).performClick();
        has(started(edit), "Token:aec0|Use Count: 1|");
        assertTrue(cam.operations().containsAll(List.of("GetVideoEncoderConfigurationOptions", "GetAudioEncoderConfigurationOptions")));
        for (String kind : List.of("video", "audio"))
            assertFalse(ShadowToast.showedToast("Unable to retrieve the options of this " + kind + " encoder configuration from the device."));
    }

    // A detail screen opened again after the app was restarted holds no response; a device may
    // leave out the optional maximum number of profiles.
    @Test
    public void detailScreensOpenWithoutTheirValues() throws Exception {
        cam.start(0, 0, -1);
        store();
        ExploreActivity.selectedItemData = null;
        has(Robolectric.buildActivity(ProfilesActivity.class, new Intent().putExtra("param", uid)).setup().get(), "Cam|Media Profiles|");
        // param joins the uid and va0, the camera's analytics configuration token, with a comma.
        has(Robolectric.buildActivity(VideoAnalyticsConfigurationActivity.class, new Intent().putExtra("param", uid + ",va0")).setup().get(), "Cam|");
        // A non-strict read of a response whose ProfileCapabilities has no MaximumNumberOfProfiles
        // attribute, which the screen must show as N/A.
        ExploreActivity.selectedItemData = new Persister().read(GetServiceCapabilitiesResponse.class,
                "<GetServiceCapabilitiesResponse><Capabilities><ProfileCapabilities/></Capabilities></GetServiceCapabilitiesResponse>", false);
        has(Robolectric.buildActivity(MediaProfileCapabilitiesActivity.class, new Intent().putExtra("param", uid)).setup().get(), "Max number of profiles|N/A|");
    }

    @Test
    public void unreachableCameraShowsTheMessage() throws Exception {
        ExploreActivity a = explore(false);
        // The camera was stopped after storing, so loading fails with this toast and the list
        // never gets an adapter.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, unable to display the ONVIF properties of this device due to error:"));
        assertNull(a.getExpandableListAdapter());
    }
}
