/*
 * Builds the MJPEG form from the static activity reference, which must be set before the view is
 * created. In "edit" mode the fields start from the activity's device, and a button per stored
 * MJPEG device refills them and hides the list. test starts an MjpegPlayer on its own thread and a
 * watcher thread that polls for a first frame for up to 10 s. Back on the UI thread, the watcher
 * either keeps the frame as the snapshot and enables Save, or stops the player and reports the
 * failure. Tests are chained through NewMJPEGActivity.pausedFlag: each new test raises the old
 * flag and installs a fresh one.
 */
package net.solrovan.onvifer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.MjpegPlayer;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * The generic MJPEG form of NewMJPEGActivity: URL, name, user, password and model, "copy from" a
 * stored MJPEG device, and a test that shows the stream and enables Save once a frame arrives.
 */
public class MjpegSettingsFragment extends android.support.v4.app.Fragment {
    /**
     * Static, and read in onCreateView and test; it is the fragment's only link to its form.
     */
    static NewMJPEGActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_new_mjpeg, container, false);
        // Fields are filled only in edit mode with a device; a null deviceInfo leaves them as the
        // layout has them.
        if ("edit".equals(activity.mode) && activity.deviceInfo != null)
            fill(view, activity.deviceInfo);
        final LinearLayout devices = (LinearLayout) view.findViewById(R.id.linearLayoutDevices);
        boolean bAdded = false;
        for (final DeviceInfo deviceInfo : activity.deviceList.listDevices)
            if (deviceInfo.deviceType == DeviceInfo.DeviceType.MJPEG) {
                Button b = new Button(activity);
                b.setText(deviceInfo.sName);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button captures its own deviceInfo, so a tap fills the form from
                        // that entry alone.
                        fill(view, deviceInfo);
                        devices.setVisibility(View.GONE);
                    }
                });
                devices.addView(b);
                bAdded = true;
            }
        // With no stored MJPEG device the whole copy row is hidden rather than showing an empty
        // list.
        view.findViewById(R.id.linearLayoutCopy).setVisibility(bAdded ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.buttonTestVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                test(view);
            }
        });
        return view;
    }

    /**
     * All five fields are written, so a copy replaces everything typed before.
     */
    static void fill(View view, DeviceInfo deviceInfo) {
        ((EditText) view.findViewById(R.id.editTextURL)).setText(deviceInfo.sAddress);
        ((EditText) view.findViewById(R.id.editTextName)).setText(deviceInfo.sName);
        ((EditText) view.findViewById(R.id.editTextUserName)).setText(deviceInfo.sUserName);
        ((EditText) view.findViewById(R.id.editTextPassword)).setText(deviceInfo.sPassword);
        ((EditText) view.findViewById(R.id.editTextModel)).setText(deviceInfo.sModel);
    }

    static String text(View view, int id) {
        // Values are trimmed, so a URL made only of spaces counts as empty in test.
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }

    void test(View view) {
        final NewMJPEGActivity form = activity;
        String url = text(view, R.id.editTextURL);
        if (url.isEmpty()) {
            utility.showMessage(form, "Please enter the URL.");
            return;
        }
        // Stops a previous test; the new one gets its own flag, which onPause raises.
        NewMJPEGActivity.pausedFlag.value = true;
        NewMJPEGActivity.pausedFlag = new BooleanFlag(false);
        // Kept locally, so the watcher checks this test's flag even after a later test replaces
        // pausedFlag.
        final BooleanFlag stop = NewMJPEGActivity.pausedFlag;
        final MjpegPlayer player = new MjpegPlayer(form, url, text(view, R.id.editTextUserName),
                text(view, R.id.editTextPassword), (ImageView) view.findViewById(R.id.imageView),
                (ViewGroup) view.findViewById(R.id.linearLayoutProgressStatus), stop,
                new BooleanFlag(false), new BooleanFlag(false),
                getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        new Thread(player).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits up to 10 s for the first frame.
                long start = System.currentTimeMillis();
                try {
                    // Keeps waiting while the player has no connection or no frame yet; it ends on
                    // a frame, on the stop flag, or after 10 s, which is at most about 34 sleeps
                    // of 300 ms.
                    while (System.currentTimeMillis() - start < 10000 && !stop.value
                            && (player.connected == null || player.grabFrame() == null))
                        Thread.sleep(300);
                } catch (InterruptedException ex) {
                    // An interrupt ends the watcher without touching the UI.
                    return;
                }
                form.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (form.isFinishing())
                            return;
                        // The frame is checked again here, since one may arrive after the loop
                        // ends; when stop was raised by onPause or a newer test, nothing is shown.
                        if (player.grabFrame() != null) {
                            // Fetched again, so the snapshot may be a newer frame than the one
                            // just checked.
                            form.snapshot = player.grabFrame();
                            form.setSaveEnabled(true);
                            utility.showMessage(form, "Congratulations! You have an MJPEG video stream.");
                        } else if (!stop.value) {
                            // The player would otherwise retry for ever.
                            stop.value = true;
                            utility.showOverlayMessage(form, (ViewGroup) view.findViewById(R.id.linearLayoutProgressStatus), "", false);
                            utility.showMessage(form, "Sorry, no video frame was received. Please check the URL, the user name and the password.");
                        }
                    }
                });
            }
        }).start();
    }
}
