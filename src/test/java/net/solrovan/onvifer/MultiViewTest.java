/*
 * Exercises the multi-view screens in Robolectric with native graphics, using the camera and
 * activity helpers of PlayerFixture. Configurations are Simple XML files in the app's multi-view
 * directory, and the "CurrentMultiView" preference names the one in use. The configuration()
 * helper writes a file and makes it current before the screen starts, and read() loads a file back
 * so a test can check what a screen saved. The tests cover creating configurations, choosing a
 * camera for a cell, error cells, the manager, snapshots, stretch, pro-only enlargement with pan,
 * and rotation.
 */
package net.solrovan.onvifer;

import static net.solrovan.android.ONVIF.DeviceInfo.DeviceType.MJPEG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.solrovan.android.ONVIF.StreamInfo;
import net.solrovan.onvifer.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiViewTest extends PlayerFixture {
    /**
     * The directory takes its name from a string resource, so the tests and the app always resolve
     * the same folder.
     */
    final File dir = app.getDir(app.getString(R.string.multi_view_configurations_dir), 0);

    @Test
    public void multiViewWithoutConfigurationsLetsTheUserCreateOneWithAFreeName() throws Exception {
        // Multi-view is reached from the launcher menu, and the manager from multi-view as a
        // started-for-result activity, as the app does when no configuration exists.
        OnviferActivity home = start(OnviferActivity.class, null);
        shadowOf(home).clickMenuItem(R.id.itemMultiView);
        MultiViewActivity mv = start(MultiViewActivity.class, shadowOf(home).getNextStartedActivity());
        MultiViewManagetActivity manager = start(MultiViewManagetActivity.class, shadowOf(mv).getNextStartedActivityForResult().intent);
        // Idling lets the manager show its dialog; its positive button leads on to the
        // new-configuration form.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NewMultiViewConfigurationActivity create = start(NewMultiViewConfigurationActivity.class, shadowOf(manager).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.editTextName)).setText("Lobby");
        ((Spinner) create.findViewById(R.id.spinnerColumn)).setSelection(2);
        shadowOf(create).clickMenuItem(R.id.save);
        assertTrue(create.isFinishing());
        MultiViewConfiguration saved = read(dir.listFiles()[0].getName());
        // The saved file is the only one in the directory, so index 0 of listFiles() is
        // unambiguous here.
        assertEquals("Lobby 2x3", saved.sName + " " + saved.iRowCount + "x" + saved.iColumnCount);
        // A 2×3 grid holds six cells; the untouched last cell at index 5 is stored with the
        // literal text "null" as its address.
        assertEquals("null", saved.listStreamInfo.get(5).sAddress);

        // Saving the same name again is refused with a toast, leaves the form open and puts the
        // focus back on the name field.
        NewMultiViewConfigurationActivity again = start(NewMultiViewConfigurationActivity.class, null);
        EditText name = again.findViewById(R.id.editTextName);
        name.setText("Lobby");
        shadowOf(again).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lobby already exists.  Please use another name", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertTrue(name.hasFocus());
        // An emptied name is accepted and written as a second file, so the directory then holds
        // two configurations.
        name.setText("");
        shadowOf(again).clickMenuItem(R.id.save);
        assertTrue(again.isFinishing());
        assertEquals(2, dir.listFiles().length);
    }

    @Test
    public void holdingACellAndChoosingACameraStreamsItThereAndStoresTheChoice() throws Exception {
        // addOnvif returns the uid of the stored camera, which the cell's stored stream must
        // carry.
        String uid = addOnvif(cam.address());
        String file = configuration("Lobby", 1, 2);
        MultiViewActivity mv = start(MultiViewActivity.class, null);
        // Cell 1 is the right-hand cell of the 1×2 grid, so cell 0 must stay blank.
        View cell = grid(mv).getChildAt(1);
        View bar = mv.findViewById(R.id.linearLayoutDevicesContainer);
        // A long press is consumed and shows the bar of devices to choose from.
        assertTrue(cell.performLongClick());
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((LinearLayout) mv.findViewById(R.id.linearLayoutDevices)).getChildAt(0).performClick();
        waitFor("the camera's picture in the cell", () -> picture(mv, 1));
        // Once a device is chosen, the bar is made INVISIBLE again.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        StreamInfo stored = read(file).listStreamInfo.get(1);
        // The choice is written to the configuration file at once, with the uid, the profile token
        // and the RTSP URL of that profile.
        assertEquals(uid + " profile_jpeg " + cam.rtspUrl("profile_jpeg"), stored.sUID + " " + stored.sProfileToken + " " + stored.sStreamURL);
        assertEquals("null", read(file).listStreamInfo.get(0).sAddress);
    }

    @Test
    public void aCellThatCannotStreamSaysSoInLightTextWithoutASpinner() throws Exception {
        // The wrong password makes the camera refuse this cell, so only the failure message can
        // appear.
        StreamInfo cell = onvifCell(addOnvif(cam.address()));
        cell.sPassword = "wrong";
        configuration("One", 1, 1, cell);
        MultiViewActivity mv = start(MultiViewActivity.class, null);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText appends to found, so the predicate polls until the cell contains the
        // message.
        waitFor("the message", () -> {
            grid(mv).getChildAt(0).findViewsWithText(found, "Unable to stream from this device.", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // A luminance above 0.5 means a light text colour, readable on the cell background.
        assertTrue(Color.luminance(((TextView) found.get(0)).getCurrentTextColor()) > 0.5f);
        // Child 0 of the message's parent is the progress spinner, which must be gone once the
        // failure is shown.
        assertEquals(View.GONE, ((ViewGroup) found.get(0).getParent()).getChildAt(0).getVisibility());
    }

    @Test
    public void managerSwitchesAndDeletesConfigurations() throws Exception {
        // Each call makes its file current, so "Second" is current until the manager switches.
        String first = configuration("First", 1, 1);
        String second = configuration("Second", 2, 2);
        MultiViewManagetActivity manager = start(MultiViewManagetActivity.class, null);
        TableLayout table = manager.findViewById(R.id.tableLayout);
        assertEquals(2, table.getChildCount());
        // Child 0 of a row is the name button; clicking it makes that configuration current and
        // closes the manager.
        row(table, "First").getChildAt(0).performClick();
        assertEquals(first, app.getSharedPreferences("preferences", 0).getString("CurrentMultiView", ""));
        assertTrue(manager.isFinishing());
        // Child 1 of a row deletes its configuration, removing both the table row and the file.
        row(table, "First").getChildAt(1).performClick();
        assertEquals(1, table.getChildCount());
        assertEquals(Arrays.asList(second), Arrays.asList(dir.list()));
        // The current configuration is gone: multi-view forgets it and opens the manager.
        MultiViewActivity mv = start(MultiViewActivity.class, null);
        assertEquals("", app.getSharedPreferences("preferences", 0).getString("CurrentMultiView", ""));
        assertEquals(MultiViewManagetActivity.class.getName(), shadowOf(mv).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void snapshotSavesEveryCellsPictureAndStretchChangesAllCells() throws Exception {
        // One cell per stream type, so the snapshot must write one file for each type.
        String onvif = addOnvif(cam.address());
        String mjpeg = save(device(MJPEG, cam.mjpegUrl(), "m1"));
        configuration("Two", 1, 2, onvifCell(onvif), mjpegCell(mjpeg));
        MultiViewActivity mv = start(MultiViewActivity.class, null);
        waitFor("pictures in both cells", () -> picture(mv, 0) && picture(mv, 1));
        shadowOf(mv).clickMenuItem(R.id.itemSnapshot);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast counts the saved snapshots: two, one per cell showing a picture.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("2 new snapshots have been saved to album Onvifer. You may"));
        String[] names = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Onvifer").list();
        // Sorting fixes the order, since "Cam MJPEG " sorts before "Cam ONVIF ".
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertTrue(names[0].startsWith("Cam MJPEG ") && names[1].startsWith("Cam ONVIF ") && names[1].endsWith(".jpg"));

        // Stretch switches every cell's image at once, so each cell must now use FIT_CENTER.
        shadowOf(mv).clickMenuItem(R.id.itemStretch);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++)
            assertEquals(ImageView.ScaleType.FIT_CENTER, image(mv, i).getScaleType());
    }

    @Test
    public void tappingACellEnlargesItOnlyInTheProVersionWhereADragPansTheCamera() throws Exception {
        String onvif = addOnvif(cam.address());
        configuration("Two", 1, 2, onvifCell(onvif));
        MultiViewActivity mv = start(MultiViewActivity.class, null);
        GridLayout grid = grid(mv);
        // The grid width of the cell is kept to check that leaving the enlarged view restores it.
        int gridCellWidth = grid.getChildAt(0).getLayoutParams().width;
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hold this cell to select a device.  Tap-to-fullscreen is available for the Pro version ", ShadowToast.getTextOfLatestToast());
        // Without the pro key a tap only shows the hint toast and selects no cell.
        assertNull(mv.selectedCell);

        // Installing a package named by proVersionKey is what the app checks to enable pro
        // features.
        PackageInfo key = new PackageInfo();
        key.packageName = OnviferActivity.proVersionKey;
        shadowOf(app.getPackageManager()).installPackage(key);
        grid.getChildAt(0).performClick();
        // The tapped cell is enlarged to MATCH_PARENT and the other cell is collapsed to width 0.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, grid.getChildAt(0).getLayoutParams().width);
        assertEquals(0, grid.getChildAt(1).getLayoutParams().width);
        // Panning needs the camera's PTZ support, which becomes known only after a lookup, so the
        // test waits for it.
        waitFor("the camera's PTZ", () -> mv.ptzEnabled);
        long t = SystemClock.uptimeMillis();
        // A rightward drag of 100 pixels, from x 100 to 200 at the same y, must send a
        // RelativeMove with a negative pan for the profile.
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 50, 0));
        waitFor("a pan to the left", () -> cam.moves().stream().anyMatch(m -> m.startsWith("RelativeMove profile_jpeg pan=-")));

        // Choosing the grid view item restores the cell widths and clears the selection.
        mv.onOptionsItemSelected(mv.optionsMenu.findItem(R.id.itemGridView));
        assertEquals(gridCellWidth, grid.getChildAt(0).getLayoutParams().width);
        assertNull(mv.selectedCell);
    }

    @Test
    public void rotatingTheScreenLaysTheCellsOutAgain() throws Exception {
        configuration("Two", 1, 2);
        MultiViewActivity mv = start(MultiViewActivity.class, null);
        GridLayout grid = grid(mv);
        View first = grid.getChildAt(0);
        int portraitWidth = grid.getWidth();
        // Switching the qualifiers to landscape and passing the new configuration to the first
        // controller in screens simulates a rotation.
        RuntimeEnvironment.setQualifiers("+land");
        screens.get(0).configurationChange(app.getResources().getConfiguration());
        // The first cell must be the same view instance, not a rebuilt one, and each of the two
        // columns must take half of the now wider grid.
        waitFor("the cells sized for the wider grid", () -> grid.getChildAt(0) == first && grid.getWidth() > portraitWidth
                && first.getLayoutParams().width == grid.getWidth() / 2 && grid.getChildAt(1).getLayoutParams().width == grid.getWidth() / 2);
    }

    /** Writes a configuration (cells in order, the rest blank) and makes it the current one. */
    String configuration(String name, int rows, int columns, StreamInfo... cells) throws Exception {
        // A new configuration starts with rows × columns blank cells, so only the first
        // cells.length cells are replaced, in order.
        MultiViewConfiguration c = new MultiViewConfiguration(name, rows, columns);
        for (int i = 0; i < cells.length; i++)
            c.listStreamInfo.set(i, cells[i]);
        // The file name is the configuration name plus ".xml", which is also the value stored as
        // current and returned.
        new Persister().write(c, new File(dir, name + ".xml"));
        // commit() writes synchronously, so an activity started right after reads the new current
        // configuration.
        app.getSharedPreferences("preferences", 0).edit().putString("CurrentMultiView", name + ".xml").commit();
        return name + ".xml";
    }

    MultiViewConfiguration read(String file) throws Exception {
        return new Persister().read(MultiViewConfiguration.class, new File(dir, file));
    }

    /**
     * Builds on mjpegCell so the uid is set, then replaces the address and adds the RTSP URL, the
     * credentials and the token of the profile_jpeg profile.
     */
    StreamInfo onvifCell(String uid) {
        StreamInfo si = mjpegCell(uid);
        si.sAddress = cam.address();
        si.sStreamURL = cam.rtspUrl("profile_jpeg");
        si.sUserName = "admin";
        si.sPassword = "secret";
        si.sProfileToken = "profile_jpeg";
        return si;
    }

    /**
     * An MJPEG cell needs only the uid and the stream URL as its address.
     */
    StreamInfo mjpegCell(String uid) {
        StreamInfo si = new StreamInfo();
        si.sUID = uid;
        si.sAddress = cam.mjpegUrl();
        return si;
    }

    static GridLayout grid(MultiViewActivity mv) {
        return mv.findViewById(R.id.gridLayout);
    }

    static ImageView image(MultiViewActivity mv, int i) {
        return grid(mv).getChildAt(i).findViewById(R.id.imageView);
    }

    /**
     * Only a BitmapDrawable counts as a picture, so a cell with no drawable or another kind of
     * drawable is false.
     */
    static boolean picture(MultiViewActivity mv, int i) {
        return image(mv, i).getDrawable() instanceof BitmapDrawable;
    }

    /**
     * Matches the text of each row's first child, the name button, and fails the test with an
     * AssertionError when no row has that name.
     */
    static TableRow row(TableLayout table, String name) {
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (((Button) row.getChildAt(0)).getText().toString().equals(name))
                return row;
        }
        throw new AssertionError("no row " + name);
    }
}
