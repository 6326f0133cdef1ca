package net.solrovan.onvifer;

import static net.solrovan.onvifer.PlayerFixture.waitFor;
import static net.solrovan.onvifer.SetupTestSupport.app;
import static net.solrovan.onvifer.SetupTestSupport.stored;
import static net.solrovan.onvifer.SetupTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import camera.StandInCamera;

import net.solrovan.android.ONVIF.DeviceInfo;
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
public class GenericStreamFormsTest {
    /**
     * Replaced for every test by startCamera, so no state the camera keeps carries from one test
     * to the next.
     */
    StandInCamera camera;

    @Before
    public void startCamera() throws Exception {
        // The credentials here must match the "admin"/"secret" pair that fill() types, or every
        // connection test below is refused.
        camera = new StandInCamera("admin", "secret").start(0, 0, -1);
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void rtspStreamIsTestedSavedAndEditedUnderItsUid() throws Exception {
        // A "new" form gets a null uid extra; only "edit" mode passes the uid of a stored device.
        NewRTSPActivity a = open(NewRTSPActivity.class, "new", null);
        fill(a, R.id.editTextURL, camera.rtspUrl("profile_h264"), "Yard");
        ((EditText) a.findViewById(R.id.editTextSnapshotURL)).setText(camera.snapshotUrl());
        // The Test button is found by its label through the whole decor view, since button() walks
        // the view tree depth first.
        button(a.getWindow().getDecorView(), "Test").performClick();
        camera.httpTunnel = false;   // RTSP over HTTP is tried first; refused, the form falls back to TCP
        // dialogText() yields "" until a dialog with a message exists, so this predicate polls
        // without null checks until the result dialog appears.
        waitFor("the test result", () -> dialogText().startsWith("Congratulations!"));
        // The transport spinner shows the protocol that actually worked, here TCP after the HTTP
        // tunnel was refused.
        assertEquals("TCP", ((Spinner) a.findViewById(R.id.spinnerTransportProtocol)).getSelectedItem());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The form copies the result text to the clipboard, so the clip must equal the dialog
        // message word for word.
        assertEquals(dialogText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(a).clickMenuItem(R.id.itemSave);
        DeviceInfo saved = stored().listDevices.get(0);
        assertEquals("RTSP Yard TCP", saved.deviceType + " " + saved.sName + " " + saved.transportProtocol);
        // The save writes the test snapshot as <uid>.jpg in the app's "Snapshot" directory, which
        // the launcher later shows as the tile.
        assertTrue("the snapshot is the tile", new File(app().getDir("Snapshot", 0), saved.uid + ".jpg").exists());

        // Reopening in "edit" mode with the saved uid must load the stored URL back into the form.
        NewRTSPActivity edit = open(NewRTSPActivity.class, "edit", saved.uid);
        assertEquals(camera.rtspUrl("profile_h264"), text(edit, R.id.editTextURL));
        ((EditText) edit.findViewById(R.id.editTextName)).setText("Yard 2");
        shadowOf(edit).clickMenuItem(R.id.itemSave);
        // Still one device with the same uid: saving an edit replaces the entry instead of adding
        // a second one.
        assertEquals(1, stored().listDevices.size());
        assertEquals(saved.uid + " Yard 2", stored().listDevices.get(0).uid + " " + stored().listDevices.get(0).sName);
    }

    @Test
    public void mjpegStreamIsTestedSavedAndEditedUnderItsUid() throws Exception {
        NewMJPEGActivity a = open(NewMJPEGActivity.class, "new", null);
        // A wrong URL: the test gives up and its "Trying again..." status goes.
        fill(a, R.id.editTextURL, "http://" + camera.address() + "/none", "Hall");
        // The "/none" path yields no frames, so the test gives up with a toast that waitFor polls
        // for.
        a.findViewById(R.id.buttonTestVideo).performClick();
        waitFor("the test to give up", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sorry, no video frame"));
        // Child 0 of the progress panel is the "Trying again..." status, which must be hidden once
        // the test gives up.
        assertEquals(View.GONE, ((ViewGroup) a.findViewById(R.id.linearLayoutProgressStatus)).getChildAt(0).getVisibility());
        fill(a, R.id.editTextURL, camera.mjpegUrl(), "Hall");
        // Save stays disabled until a test has produced a frame, even though the URL is now a
        // working one.
        assertTrue(!a.menu.findItem(R.id.itemSave).isEnabled());
        a.findViewById(R.id.buttonTestVideo).performClick();
        waitFor("Save to enable after a frame", () -> a.menu.findItem(R.id.itemSave).isEnabled());
        shadowOf(a).clickMenuItem(R.id.itemSave);
        DeviceInfo saved = stored().listDevices.get(0);
        // For MJPEG the stream URL itself is stored as the device address.
        assertEquals("MJPEG Hall " + camera.mjpegUrl(), saved.deviceType + " " + saved.sName + " " + saved.sAddress);
        assertTrue(new File(app().getDir("Snapshot", 0), saved.uid + ".jpg").exists());

        NewMJPEGActivity edit = open(NewMJPEGActivity.class, "edit", saved.uid);
        // The edit form restores the stored user name, not only the URL.
        assertEquals("admin", text(edit, R.id.editTextUserName));
        ((EditText) edit.findViewById(R.id.editTextName)).setText("Hall 2");
        shadowOf(edit).clickMenuItem(R.id.itemSave);
        assertEquals(1, stored().listDevices.size());
        assertEquals(saved.uid + " Hall 2", stored().listDevices.get(0).uid + " " + stored().listDevices.get(0).sName);
    }

    /**
     * Builds the activity with "mode" and "uid" extras and runs it through setup() to the resumed
     * state. It then idles the main looper so work the form posts while starting is done before
     * the caller reads any view.
     */
    static <T extends Activity> T open(Class<T> screen, String mode, String uid) {
        T a = Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("mode", mode).putExtra("uid", uid))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void fill(Activity a, int urlId, String url, String name) {
        ((EditText) a.findViewById(urlId)).setText(url);
        ((EditText) a.findViewById(R.id.editTextName)).setText(name);
        ((EditText) a.findViewById(R.id.editTextUserName)).setText("admin");
        ((EditText) a.findViewById(R.id.editTextPassword)).setText("secret");
    }

    /**
     * Returns "" when no dialog has been shown or the latest one has no message view, never null.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Searches depth first and returns the first Button whose text equals the given label, or null
     * when none matches. contentEquals compares against the Button's CharSequence without
     * converting it first.
     */
    static View button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
