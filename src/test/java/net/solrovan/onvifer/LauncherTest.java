/*
 * Checks the launcher grid and the reorder screen in Robolectric with devices written straight
 * into the store. Tiles must follow the stored order, show the stored snapshot or a placeholder,
 * and open the right screen on a click, long press or menu item. A reordering made by dragging a
 * row and saving must carry over into a newly built launcher. Tile and menu access go through
 * small helpers, and assertStarted pops and checks each started activity in turn.
 */
package net.solrovan.onvifer;

import static net.solrovan.android.ONVIF.DeviceInfo.DeviceType.MJPEG;
import static net.solrovan.android.ONVIF.DeviceInfo.DeviceType.ONVIF;
import static net.solrovan.android.ONVIF.DeviceInfo.DeviceType.RTSP;
import static net.solrovan.onvifer.PlayerFixture.waitFor;
import static net.solrovan.onvifer.SetupTestSupport.app;
import static net.solrovan.onvifer.SetupTestSupport.device;
import static net.solrovan.onvifer.SetupTestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.solrovan.onvifer.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsStoredDevicesInOrderAndOpensTheirScreens() throws Exception {
        // Only u1 gets a snapshot file below, so u2 must fall back to the placeholder drawable.
        store(device(ONVIF, "u1", "Front door", "127.0.0.1:1"), device(RTSP, "u2", "Garage", "rtsp://127.0.0.1:2/a"));
        // A 16×12 JPEG named after the uid; its width of 16 is what later proves the tile shows
        // this file.
        try (FileOutputStream out = new FileOutputStream(new File(app().getDir("Snapshot", 0), "u1.jpg"))) {
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        OnviferActivity a = Robolectric.buildActivity(OnviferActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridViewDevices);
        // The tiles are awaited rather than read at once, since the grid may not have its children
        // right after setup.
        waitFor("two tiles", () -> grid.getChildCount() == 2);
        assertEquals(View.GONE, a.findViewById(R.id.textViewEmpty).getVisibility());
        assertEquals("Front door", tileName(grid, 0));
        assertEquals("Garage", tileName(grid, 1));
        assertEquals(16, ((BitmapDrawable) tileImage(grid, 0).getDrawable()).getBitmap().getWidth());
        // No snapshot for u2, so its tile is built from the ic_launcher_background resource.
        assertEquals(R.drawable.ic_launcher_background, shadowOf(tileImage(grid, 1).getDrawable()).getCreatedFromResId());

        // A plain tap opens the player with the device uid in the "param" extra.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertStarted(a, "PlayVideoActivity", "param", "u1");
        // ONVIF devices offer Edit, Explore and Configure media; the others Edit only.
        ListView onvifMenu = contextMenu(grid, 0);
        // Index 1 of the three ONVIF menu entries is Explore, which is opened with the "uid"
        // extra.
        assertEquals(3, onvifMenu.getCount());
        shadowOf(onvifMenu).performItemClick(1);
        assertStarted(a, "explore.ExploreActivity", "uid", "u1");
        ListView rtspMenu = contextMenu(grid, 1);
        // A non-ONVIF device has Edit only; it opens the RTSP form in "edit" mode for u2.
        assertEquals(1, rtspMenu.getCount());
        shadowOf(rtspMenu).performItemClick(0);
        assertEquals("edit", assertStarted(a, "NewRTSPActivity", "uid", "u2").getStringExtra("mode"));
        // The add-device menu item opens the home form without extras, so no extra is checked.
        shadowOf(a).clickMenuItem(R.id.itemAddDevice);
        assertStarted(a, "NewHomeActivity", null, null);
    }

    @Test
    public void launcherWithoutDevicesShowsTheHint() {
        OnviferActivity a = Robolectric.buildActivity(OnviferActivity.class).setup().get();
        // With nothing stored, the grid is empty and the empty-hint text is shown.
        assertEquals(0, ((GridView) a.findViewById(R.id.gridViewDevices)).getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewEmpty).getVisibility());
    }

    @Test
    public void draggingARowAndSavingReordersTheLauncher() throws Exception {
        // Stored order Alpha, Bravo, Charlie; dragging the first row onto the third moves Alpha to
        // the end.
        store(device(ONVIF, "a", "Alpha", "127.0.0.1:1"), device(RTSP, "b", "Bravo", "rtsp://127.0.0.1:2/b"),
                device(MJPEG, "c", "Charlie", "http://127.0.0.1:3/c"));
        ReorderActivity r = Robolectric.buildActivity(ReorderActivity.class).setup().get();
        ListView list = r.findViewById(android.R.id.list);
        waitFor("three rows", () -> list.getChildCount() == 3);
        // Only the drag handle starts a drag, so the touch is placed on the handle of the first
        // row.
        View row = list.getChildAt(0), handle = row.findViewById(R.id.handler), target = list.getChildAt(2);
        // Converts the handle centre to list coordinates by adding the row offset, the handle's
        // offset in the row and half its size.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // The drop point is the vertical centre of the third row, with x kept on the handle so the
        // move is purely vertical.
        float toY = target.getTop() + target.getHeight() / 2f;
        // Down, move and up share one down time t, with event times 100 ms apart, forming a single
        // gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
        // Saving writes the new order and closes the reorder screen.
        shadowOf(r).clickMenuItem(R.id.itemSave);
        assertTrue(r.isFinishing());

        // A newly built launcher reads the saved order, so the tiles must come out as Bravo,
        // Charlie, Alpha.
        GridView grid = Robolectric.buildActivity(OnviferActivity.class).setup().get().findViewById(R.id.gridViewDevices);
        waitFor("three tiles", () -> grid.getChildCount() == 3);
        assertEquals("Bravo Charlie Alpha", tileName(grid, 0) + " " + tileName(grid, 1) + " " + tileName(grid, 2));
    }

    static String tileName(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.textViewTileName)).getText().toString();
    }

    static ImageView tileImage(GridView grid, int i) {
        return grid.getChildAt(i).findViewById(R.id.imageViewTile);
    }

    /** Long-presses a tile and returns the list of the context menu that opens. */
    static ListView contextMenu(GridView grid, int i) {
        grid.getChildAt(i).performLongClick();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Pops the next started intent, so calls must follow the order in which the activities were
     * started. It checks the class name under the net.solrovan.onvifer package and, when key is
     * not null, one string extra. The intent is returned so callers can check further extras such
     * as "mode".
     */
    static Intent assertStarted(OnviferActivity a, String screen, String key, String value) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("net.solrovan.onvifer." + screen, intent.getComponent().getClassName());
        if (key != null)
            assertEquals(value, intent.getStringExtra(key));
        return intent;
    }
}
