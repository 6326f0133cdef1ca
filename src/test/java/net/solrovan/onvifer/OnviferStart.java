/*
 * Runs the app on Robolectric once to record what its launcher shows, keeping the app's data
 * between runs. Data saved in the build directory is copied into the app's data directory first,
 * so the launcher sees devices stored by earlier runs. An ONVIF camera given on the command line
 * is then added through the form, the launcher is started, and the data is copied back. Finally
 * the window is drawn to a PNG, and the visible texts and overflow-menu titles are written out.
 * The order matters: data copied in after the activity starts, or copied back before it idles,
 * would be missed.
 */
package net.solrovan.onvifer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import net.solrovan.onvifer.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on Robolectric and shows its launcher (README): not part of the test run (its
 * name does not end in Test). The app's files live in <build dir>/onvifer-data between runs.
 * With -Donvifer.add=host:port,user,password[,name] it first adds that ONVIF camera through the ONVIF
 * form (Set up, then Save), e.g. the stand-in camera. It writes what the launcher shows to
 * <build dir>/onvifer-start/screen.txt and screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnviferStart {

    @Test
    public void start() throws Exception {
        // Both output folders hang off this directory, which comes from the build.dir property and
        // falls back to "target" when the property is unset.
        Path build = Paths.get(System.getProperty("build.dir", "target"));
        Path data = build.resolve("onvifer-data");
        // getDir creates a folder inside the app's own data directory, so its parent is that
        // directory, the root that the saved data mirrors.
        Path appData = RuntimeEnvironment.getApplication().getDir("Snapshot", 0).toPath().getParent();
        // Done before the camera is added and before the launcher is built, so both read the
        // stored device list of earlier runs.
        copy(data, appData);
        String add = System.getProperty("onvifer.add");
        // The limit of 4 keeps commas inside the name, so "host:80,admin,secret,Front, door" gives
        // the name "Front, door". Fields left off become empty text in addOnvifCamera.
        if (add != null)
            addOnvifCamera(add.split(",", 4));
        OnviferActivity a = Robolectric.buildActivity(OnviferActivity.class).setup().get();
        // Runs the work the launcher posted during start-up, so its views are filled before the
        // data is saved and the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // Copies back everything the form and the launcher wrote, so the next run starts from this
        // state.
        copy(appData, data);

        View root = a.getWindow().getDecorView();
        Path out = Files.createDirectories(build.resolve("onvifer-start"));
        // The bitmap takes the size the decor view got from layout, which follows the qualifiers
        // in @Config. NATIVE graphics mode makes draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream png = new FileOutputStream(out.resolve("screen.png").toFile())) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter text = new PrintWriter(out.resolve("screen.txt").toFile(), "UTF-8")) {
            texts(root, text);
            // The overflow menu, as the launcher fills it.
            Menu menu = new PopupMenu(a, root).getMenu();
            a.onCreateOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++)
                text.println("[menu] " + menu.getItem(i).getTitle());
        }
        System.out.println("Launcher: " + out.resolve("screen.txt") + ", " + out.resolve("screen.png"));
    }

    /**
     * Works the new-camera form as a user would: it fills the fields, presses Set up, waits for
     * the device to be retrieved, then saves it.
     */
    static void addOnvifCamera(String[] camera) throws Exception {
        NewActivity form = Robolectric.buildActivity(NewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewActivity.class).putExtra("mode", "new")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.editTextAddress)).setText(camera[0]);
        ((EditText) form.findViewById(R.id.editTextUserName)).setText(camera.length > 1 ? camera[1] : "");
        ((EditText) form.findViewById(R.id.editTextPassword)).setText(camera.length > 2 ? camera[2] : "");
        ((EditText) form.findViewById(R.id.editTextName)).setText(camera.length > 3 ? camera[3] : "");
        form.findViewById(R.id.buttonSetUp).performClick();
        // Retrieval runs off the main thread, so the loop polls it with a one-minute deadline.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Save becomes enabled only once set-up has succeeded, which ends the wait.
            if (form.menu.findItem(R.id.itemSave).isEnabled())
                break;
            // A progress dialog that has closed while Save is still disabled means set-up failed.
            // The latest toast carries the app's reason.
            if (!form.pd.isShowing() || System.currentTimeMillis() > end)
                throw new AssertionError("The camera could not be set up: " + ShadowToast.getTextOfLatestToast());
            // The pause gives the worker thread time before the looper is idled again.
            Thread.sleep(100);
        }
        shadowOf(form).clickMenuItem(R.id.itemSave);
    }

    /**
     * Walks the view tree depth first and prints every non-empty TextView text, which includes
     * buttons and edit fields. A view that is not VISIBLE is skipped with all its children, so
     * hidden panels add nothing.
     */
    static void texts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    /**
     * Copies a directory tree recursively. A missing source, as on the first run, copies nothing.
     * Existing files are overwritten, and files found only in the target are kept.
     */
    static void copy(Path from, Path to) throws Exception {
        if (!Files.isDirectory(from))
            return;
        // Files.walk lists each directory before its contents, so a directory is always created
        // before the files copied into it.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // The relative path is re-resolved as text under the target. The source root
                // itself relativizes to an empty path, which resolves to the target directory.
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f))
                    Files.createDirectories(target);
                else
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
