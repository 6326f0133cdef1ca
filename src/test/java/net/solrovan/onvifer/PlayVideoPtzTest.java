/*
 * Tests the pan, tilt, zoom and preset controls of the player screen against the camera that
 * PlayerFixture runs. That camera records every move it receives, and the tests wait until the
 * expected moves appear. playPtz opens a device and waits until PTZ support, its options and the
 * presets window are ready. The helpers find buttons by their text and search the list of recorded
 * moves. The two preset tests compare the free version, where only deletion works, with the Pro
 * version, which is enabled by installing a package named after the Pro key.
 */
package net.solrovan.onvifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;


import camera.StandInCamera;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.onvifer.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoPtzTest extends PlayerFixture {

    PlayVideoActivity playPtz(String uid) throws Exception {
        PlayVideoActivity a = play(uid);
        // The presets window turns visible only after PTZ support and the camera's options are
        // known, so controls pressed before that point would be ignored.
        waitFor("PTZ ready", () -> a.ptzSupported && a.ptzOptions != null
                && a.findViewById(R.id.linearLayoutPresetsWindow).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Searches the touchable views under root for a Button with exactly this text. contentEquals
     * compares it with the CharSequence shown. The test fails if no button matches.
     */
    static Button button(View root, String text) {
        for (View v : root.getTouchables()) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static LinearLayout presetRows(PlayVideoActivity a) {
        return (LinearLayout) a.findViewById(R.id.linearLayoutPresetList);
    }

    static boolean hasMove(StandInCamera cam, String prefix) {
        for (String m : cam.moves()) {
            if (m.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for a continuous zoom at speed z, parsing the number after '=' with a tolerance of
     * 0.001.
     */
    static boolean zoomed(StandInCamera cam, float z) {
        return cam.moves().stream().anyMatch(m -> m.startsWith("ContinuousMove profile_h264 zoom=")
                && Math.abs(Float.parseFloat(m.substring(m.indexOf('=') + 1)) - z) < 0.001);
    }

    @Test
    public void panTiltAndZoomWithTheControls() throws Exception {
        // With relative moves turned off on the camera, the moves expected below are
        // ContinuousMove commands, each followed by a Stop.
        cam.relativePtz = false;
        PlayVideoActivity a = playPtz(addOnvif(cam.address()));
        View root = a.findViewById(R.id.relativelayoutRoot);
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A drag to the right of a quarter of the root's width is expected to pan left at speed
        // 0.25, so the speed follows the drag's share of the width.
        a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + root.getWidth() / 4f, 10, 0));
        waitFor("drag pans left", () -> hasMove(cam, "ContinuousMove profile_h264 pan=-0.25,0.0"));
        waitFor("then stops", () -> hasMove(cam, "Stop profile_h264"));

        button(root, "Up").performClick();
        button(root, "Zoom in").performClick();
        button(root, "Zoom out").performClick();
        // The Up button tilts at 0.2 with no pan, and the zoom buttons move at plus and minus 0.2.
        waitFor("tilt and zoom", () -> hasMove(cam, "ContinuousMove profile_h264 pan=-0.0,0.2")
                && zoomed(cam, 0.2f) && zoomed(cam, -0.2f));
        // One Stop follows the drag and one follows each of the three buttons, which makes four.
        waitFor("four stops", () -> cam.moves().stream().filter(m -> m.startsWith("Stop")).count() == 4);
    }

    @Test
    public void aDragOnTheTurnedJpegPictureTiltsAlongIt() throws Exception {
        cam.relativePtz = false;
        String uid = addOnvif(cam.address());
        // The per-device streaming-mode preference, keyed by uid, makes the screen open in JPEG.
        app.getSharedPreferences("default_streaming_mode", 0).edit().putString(uid, "JPEG").commit();
        PlayVideoActivity a = playPtz(uid);
        waitFor("JPEG", () -> "JPEG".equals(PlayVideoActivityTest.label(a)));
        a.findViewById(R.id.imagebuttonRotate).performClick();
        View root = a.findViewById(R.id.relativelayoutRoot);
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + root.getWidth() / 4f, 10, 0));
        // Turned a quarter clockwise, the picture's top is on the right: dragging it that way tilts down.
        waitFor("tilts down", () -> cam.moves().stream().anyMatch(m -> m.matches("ContinuousMove profile_jpeg pan=[^,]*,-0\\.\\d+")));
    }

    @Test
    public void presetsInTheFreeVersion() throws Exception {
        String uid = addOnvif(cam.address());
        // The preset is created on the camera directly, before the screen opens, so the screen has
        // to list it on its own.
        DeviceLookup.setPreset(app, DeviceLookup.getONVIFDevice(app, uid), "profile_h264", "Door", null);
        waitFor("preset on the camera", () -> cam.presets().containsValue("Door"));
        PlayVideoActivity a = playPtz(uid);
        waitFor("listed", () -> presetRows(a).getChildCount() == 1);
        View root = a.findViewById(R.id.relativelayoutRoot);
        button(root, "+ Presets (Pro)").performClick();
        // A finger on Left with the presets open reaches Left, not the panel.
        int[] at = new int[2];
        Button left = button(root, "Left");
        waitFor("laid out", () -> left.getWidth() > 0);
        left.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The touches go through the decor view at Left's centre, so ordinary hit testing decides
        // which view receives them.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + left.getWidth() / 2f, at[1] + left.getHeight() / 2f, 0));
        waitFor("Left pans", () -> cam.moves().stream().anyMatch(m -> m.contains(" pan=-0.2,")));

        button(presetRows(a), "Door").performClick();
        // In the free version, going to a preset and setting one are both refused with a toast.
        // Resetting the toasts makes the second check see only the new one.
        assertEquals("This feature is available for the Pro version", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.editTextNewPresetName)).setText("Gate");
        button(root, "Set").performClick();
        assertEquals("This feature is available for the Pro version", ShadowToast.getTextOfLatestToast());

        // Deleting is still allowed in the free version after confirmation, and the list reloads
        // from the camera.
        presetRows(a).findViewById(R.id.imageButtonDeletePreset).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this preset?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted and list refreshed", () -> cam.presets().isEmpty() && presetRows(a).getChildCount() == 0);
        // Neither refused action reached the camera.
        assertTrue(!hasMove(cam, "GotoPreset") && !cam.presets().containsValue("Gate"));
    }

    @Test
    public void presetsInTheProVersion() throws Exception {
        // Installing a package named after the Pro key switches the app to the Pro behaviour.
        PackageInfo key = new PackageInfo();
        key.packageName = OnviferActivity.proVersionKey;
        shadowOf(app.getPackageManager()).installPackage(key);
        String uid = addOnvif(cam.address());
        PlayVideoActivity a = playPtz(uid);
        View root = a.findViewById(R.id.relativelayoutRoot);
        button(root, "+ Presets (Pro)").performClick();
        ((EditText) a.findViewById(R.id.editTextNewPresetName)).setText("Gate");
        button(root, "Set").performClick();
        waitFor("preset added", () -> cam.presets().containsValue("Gate"));

        // Back to the camera later: its list now holds the preset.
        PlayVideoActivity b = playPtz(uid);
        waitFor("listed", () -> presetRows(b).getChildCount() == 1);
        button(presetRows(b), "Gate").performClick();
        // The camera gave the new preset the token preset_1.
        waitFor("gone to", () -> hasMove(cam, "GotoPreset preset_1"));
    }
}
