/*
 * Screen for adding or editing an ONVIF camera, where the "mode" extra ("new", "discovered",
 * "demo" or "edit") decides how the fields are first filled. Setup resolves the entered host on a
 * worker thread and then runs RetrieveONVIFDeviceTask, whose result comes back through callback();
 * callback fills the info table and profile spinners and starts SnapshotRetrievalTask. Test video
 * runs testVideo off the UI thread, polling an RtspStreamer and falling back from HTTP to TCP to
 * UDP. Save copies the text boxes into od and di, then writes the device, the device list and a
 * scaled snapshot before going up. The fields od, di, ld, pd and snapshot carry state between
 * these steps.
 */
package net.solrovan.onvifer;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.solrovan.android.AsyncCallback;
import net.solrovan.android.BooleanFlag;
import net.solrovan.android.MapArrayAdapter;
import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.RetrieveONVIFDeviceTask;
import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.ONVIF.StreamInfo;
import net.solrovan.android.ONVIF.ver10.schema.OnvifVersion;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class NewActivity extends android.support.v7.app.AppCompatActivity implements AsyncCallback {
    /**
     * Its entries come from the saTransportProtocol string array, and setTransportProtocol and
     * populateDeviceInfo map them to TransportProtocol values by their text.
     */
    Spinner transportProtocolSpinner;
    /**
     * Visible only while the overwrite checkbox is checked; testVideo and save parse its trimmed
     * text as an int port.
     */
    EditText rtspPortEdit;
    CheckBox rtspPortOverwriteCheckBox;

    /**
     * One of "new", "discovered", "demo" or "edit", taken from the "mode" extra; onCreate, save
     * and onCreateOptionsMenu branch on it.
     */
    String p_sMode;
    /**
     * Cleared on each setup and on results returned by onActivityResult; when it is not null, save
     * writes it to disk scaled to the tile size and showSnapshot displays it.
     */
    Bitmap snapshot = null;
    /**
     * Progress dialog shared by setup, RetrieveONVIFDeviceTask and callback, which changes its
     * message to the snapshot step instead of dismissing it on success.
     */
    ProgressDialog pd;
    /**
     * Uid of the device being edited, read from the "uid" extra and never null in edit mode;
     * showDeviceInfo also uses it as the key into the "H.264 Streaming Mode" preferences.
     */
    String p_sUID;
    /**
     * Device returned by the retrieval callback, or loaded from storage by uid when no retrieval
     * has filled it; populateDeviceInfo reads its fields and needs od.di to be set.
     */
    ONVIFDevice od;
    /**
     * Stored devices loaded in onCreate; its ONVIF entries become copy-from buttons, and save
     * appends new devices to it and writes it back.
     */
    ListDevice ld;
    /**
     * Device entry that is shown and saved: in edit mode the stored entry for p_sUID, in the other
     * modes a new DeviceInfo created by save.
     */
    DeviceInfo di;
    /**
     * Built in callback with profile tokens as keys, so populateDeviceInfo reads the selected
     * token with getKey at the spinner position.
     */
    MapArrayAdapter<String> jpegProfileAdapter;
    MapArrayAdapter<String> h264ProfileAdapter;
    ArrayAdapter<String> adapterTransportProtocol;
    Menu menu;
    ViewGroup container;
    LinearLayout linearLayoutProgressStatus;
    SurfaceViewSolrovan surfaceView;
    ImageView iv;
    /**
     * Passed to each RetrieveONVIFDeviceTask; onPause sets it and onResume clears it.
     */
    BooleanFlag bfPaused = new BooleanFlag(false);
    /**
     * Handed to the current RtspStreamer; setting it to true stops that streamer, and testVideo
     * replaces the object for each new test.
     */
    BooleanFlag bfStopped = new BooleanFlag(false);
    /**
     * Set by the cancel button and polled by testVideo, which then stops waiting and skips the
     * protocol fallback.
     */
    BooleanFlag bfCancel = new BooleanFlag(false);
    /**
     * When true, testVideo returns false instead of trying the next transport protocol; each test
     * run resets it to false.
     */
    boolean bAborted = false;
    /**
     * Set once a stream is established, which keeps testVideo's finally block from clearing the
     * success message.
     */
    boolean bVideoFound = false;
    /**
     * Mirrors the overwrite checkbox; when true, testVideo and save use the port typed in
     * rtspPortEdit.
     */
    boolean bRTSP_OverwritePort = false;
    /**
     * Replaced in callback with the port of the media service address, or with its scheme's
     * default port when none is given.
     */
    String sOnvifPort = "TBD";
    String p_sPlaceHolder = "N/A";
    /**
     * Holds the streamer's iStatus as text after each test wait.
     */
    String p_sTestResult = "TBD";

    /**
     * Reads the mode, loads the stored devices, wires the controls and fills the fields for that
     * mode; in edit mode it also starts a retrieval of the stored device right away. Any exception
     * shows a message, logs how far the setup got and finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_device);
        // Progress marker written into the error log, so a failure report shows which stage of
        // onCreate was reached.
        int iDebugLastWorkingPoint = 0;
        try {
            // Loads and initializes AsyncTask on the thread running onCreate; a failure here is
            // ignored and setup goes on.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {

        }
        try {
            Bundle extras = getIntent().getExtras();

            try {
                if (extras == null) {
                    // Only logged: p_sMode then stays null, the later switch on it throws a
                    // NullPointerException, and the outer catch reports it and finishes the
                    // activity.
                    utility.logError(this, "getIntent().getExtras() == null savedInstanceState == null? " + (savedInstanceState == null));
                } else {
                    // An intent whose extras lack "mode" is handled as a new device.
                    if (getIntent().hasExtra("mode"))
                        p_sMode = extras.getString("mode");
                    else
                        p_sMode = "new";
                }

            } catch (Exception ex) {
                utility.logError(this, "Exception in getting extra data:" + ex.getMessage() + "savedInstanceState == null? " + (savedInstanceState == null));
                this.finish();
            }
            // Marker 1 means the extras were read and the stored devices are being loaded next.
            iDebugLastWorkingPoint = 1;
            // Obtain known devices
            ld = DeviceLookup.loadListDevice(this);
            iDebugLastWorkingPoint = 2;
            // The profile section stays hidden until a successful retrieval in callback makes it
            // visible.
            findViewById(R.id.linearLayoutProfiels).setVisibility(View.GONE);
            transportProtocolSpinner = (Spinner) findViewById(R.id.spinnerTransportProtocol);
            // The same layout serves as both item and drop-down view, so the spinner entries look
            // the same open and closed.
            adapterTransportProtocol = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.saTransportProtocol));
            adapterTransportProtocol
                    .setDropDownViewResource(R.layout.spinner_item);
            transportProtocolSpinner.setAdapter(adapterTransportProtocol);
            final EditText et_IPAddress = (EditText) findViewById(R.id.editTextAddress);
            final EditText et_Name = (EditText) findViewById(R.id.editTextName);
            final EditText et_UserName = (EditText) findViewById(R.id.editTextUserName);
            final EditText et_Password = (EditText) findViewById(R.id.editTextPassword);
            rtspPortOverwriteCheckBox = (CheckBox) findViewById(R.id.checkBoxRTSP_Port_Overwrite);
            rtspPortEdit = (EditText) findViewById(R.id.editTextRTSPOverwritePort);
            // Checking the box shows the port field prefilled with 554; unchecking hides it and
            // clears the text, so the flag and the field stay in step.
            rtspPortOverwriteCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    bRTSP_OverwritePort = isChecked;
                    if (isChecked) {
                        rtspPortEdit.setVisibility(View.VISIBLE);
                        rtspPortEdit.setText(Integer.toString(554));
                    } else {
                        rtspPortEdit.setVisibility(View.GONE);
                        rtspPortEdit.setText("");
                    }
                }
            });
            // Fills the text boxes according to the mode; "edit" also shows the stored device and
            // starts retrieving its ONVIF data at once.
            switch (p_sMode) {
                case "new":
                    // utility.bLoadDemo switches on a prefilled sample device for a new entry.
                    if (utility.bLoadDemo) {
                        et_Name.setText("V");
                        et_IPAddress.setText("203.0.113.10:18999");
                        et_UserName.setText("admin");
                        et_Password.setText("<password>");
                    }
                    break;
                // For a discovered or demo device the name falls back from "name" to "hardware" to
                // the extra under an empty key, and a missing user name or password becomes an
                // empty box.
                case "discovered":
                case "demo":
                    if (extras.getString("address") != null)
                        et_IPAddress.setText(extras.getString("address"));
                    if (extras.getString("name") != null)
                        et_Name.setText(extras.getString("name"));
                    else if (extras.getString("hardware") != null)
                        et_Name.setText(extras.getString("hardware"));
                    else
                        et_Name.setText(extras.getString(""));
                    if (extras.getString("username") != null)
                        et_UserName.setText(extras.getString("username"));
                    else
                        et_UserName.setText("");
                    if (extras.getString("password") != null)
                        et_Password.setText(extras.getString("password"));
                    else
                        et_Password.setText("");
                    // A new address invalidates any snapshot and device rows left from an earlier
                    // retrieval.
                    snapshot = null;
                    final TableLayout tl = (TableLayout) findViewById(R.id.tableLayoutDeviceInfo);
                    tl.removeAllViews();

                    break;
                case "edit":
                    // A missing uid becomes "" so that the lookup and the preference key are never
                    // null.
                    p_sUID = getIntent().getExtras().getString("uid");
                    if (p_sUID == null)
                        p_sUID = "";
                    // Marker 8 means the edit path is about to look up and show the stored device.
                    iDebugLastWorkingPoint = 8;
                /* Obtain the device information */
                    di = DeviceLookup.getDeviceInfo(ld, p_sUID);
                /* Show the information */
                    showDeviceInfo();
                    /* Start with a progress dialog */
                    pd = new ProgressDialog(this);
                    // The dialog stays up until the retrieval's callback dismisses it or replaces
                    // its message.
                    pd.setMessage("Please wait...");
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.show();
                    // The worker thread only posts back to the UI thread, so the task is executed
                    // from the UI thread with the stored address, user name and password, and its
                    // result arrives in callback().
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new RetrieveONVIFDeviceTask(NewActivity.this, pd, getApplicationContext(), bfPaused)
                                            .execute(new String[]{di.sAddress, di.sUserName, di.sPassword});
                                }
                            });
                        }
                    }).start();
                    break;
            }
            // One button is added for each stored ONVIF device, so its settings can be copied into
            // this form.
            final LinearLayout linearLayoutDevices = (LinearLayout) findViewById(R.id.linearLayoutDevices);
            LinearLayout linearLayoutCopyFrom = (LinearLayout) findViewById(R.id.linearLayoutCopy);
            Boolean bAdded = false;

            for (final DeviceInfo storedDevice : ld.listDevices) {
                if (storedDevice.deviceType == DeviceInfo.DeviceType.ONVIF) {
                    // at this point, the current device is an ONVIF device.
                    Button b = new Button(this);
                    b.setText(storedDevice.sName);
                    b.setTag(storedDevice);
                    b.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the chosen device into the text boxes and protocol controls;
                            // in edit mode di is then set back to the edited device, so save still
                            // updates that device while the copied values stay in the boxes.
                            di = storedDevice;
                            showDeviceInfo();
                            if ("edit".equals(p_sMode)) di = DeviceLookup.getDeviceInfo(ld, p_sUID);
                            linearLayoutDevices.setVisibility(View.GONE);
                        }

                    });
                    linearLayoutDevices.addView(b);
                    bAdded = true;
                }
            }
            // The copy-from section appears only when at least one ONVIF device was found in the
            // stored list.
            if (bAdded)
                linearLayoutCopyFrom.setVisibility(View.VISIBLE);
            else
                linearLayoutCopyFrom.setVisibility(View.GONE);
            Button buttonSetup = (Button) findViewById(R.id.buttonSetUp);
            linearLayoutProgressStatus = (LinearLayout) findViewById(R.id.linearLayoutProgressStatus);
            linearLayoutProgressStatus.setVisibility(View.GONE);
            iv = (ImageView) findViewById(R.id.imageView);
            // Slow ONVIF requests are off by default
            DeviceLookup.bSlowRequests = false;

            // The slow-request setting is a static in DeviceLookup and is reset to false on every
            // page creation, so it lasts only until the next page is created.
            CheckBox checkBoxSlowONVIFRequests = (CheckBox) findViewById(R.id.checkBoxSlowONVIFRequests);
            checkBoxSlowONVIFRequests
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            DeviceLookup.bSlowRequests = isChecked;

                        }
                    });
            Button buttonSlowONVIFInfo = (Button) findViewById(R.id.buttonSlowONVIFInfo);
            buttonSlowONVIFInfo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    utility.showMessage(NewActivity.this, "Because some ONVIF devices do not handle rapid ONVIF requests well, Onvifer by default uses a small delay between ONVIF requests. If the correct configuration of your device cannot be retrieved, please consider enabling this setting to slow down the ONVIF requests.  As this increases the waiting time, we recommend to keep it disabled.");
                }
            });
            utility.prepareActivity(this);
            // Prepare for testing video
            container = (ViewGroup) findViewById(R.id.linearLayoutProgressStatus);
            // The status area starts empty and hidden; container is the same layout as
            // linearLayoutProgressStatus.
            utility.showProgressStatus(this, container, "", false);

            // The H.264 test stream is drawn on this surface once testVideo makes it visible.
            surfaceView = (SurfaceViewSolrovan) findViewById(R.id.surfaceViewSolrovan);

            // Alpha 150 of 255 leaves the dark background partly see-through.
            findViewById(R.id.linearLayoutContents).setBackgroundColor(getResources().getColor(android.R.color.background_dark));
            findViewById(R.id.linearLayoutContents).getBackground().setAlpha(150);
        } catch (Exception ex) {
            // Any failure while building the page ends the activity after the user is told and the
            // error with its marker is logged.
            utility.showMessage(this, "An error occurred in creating this page.  Reporting this error will be greatly appreciated.");

            utility.logError(this, "Exception in onCreate() of NewActivity:" + ex.getMessage() + " Debug Point: " + iDebugLastWorkingPoint + " savedInstanceState == null? " + (savedInstanceState == null));
            this.finish();
        }

    }

    /**
     * Cleans the entered address, checks that its host resolves, and then starts
     * RetrieveONVIFDeviceTask; the result reaches callback(). An empty or unparsable address, or a
     * host that doesn't resolve, only dismisses the dialog and shows a message.
     */
    public void onClick_buttonSetup(View v) {
        //Hide the soft keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Test and Save stay disabled while the device is being retrieved, except in edit mode,
        // where they stay usable with the stored device, as before the setup.
        if (!"edit".equals(p_sMode))
            setControlsEnabled(false);
        // A new dialog replaces pd, so callback dismisses or updates the one for this run.
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
        // Reset the snapshot
        snapshot = null;
        final EditText et_Address = (EditText) findViewById(R.id.editTextAddress);
        String sAddress = et_Address.getText().toString()
                .replaceFirst(".*?//", "").replaceAll("/.*", "").trim();
        // The cleaned address is written back because callback and save read the text box again
        // later.
        et_Address.setText(sAddress);

        try {
            // An empty address after cleaning stops here, before any network step.
            if (!sAddress.isEmpty()) {

                final URL url = new URL("http://" + sAddress);
                // The flag object is final so the lookup thread can set it for the UI-thread
                // runnable to read.
                final BooleanFlag addressResolved = new BooleanFlag(false);
                // The host lookup runs on its own thread because Android rejects network access on
                // the main thread. The page does not wait for it: the lookup hands its result back
                // to the UI thread. Any lookup exception leaves addressResolved false, which shows
                // the unresolved-address message.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Resolve the host name
                        try {
                            // Only the host is looked up; the port, if any, plays no part in this
                            // check.
                            if ((InetAddress.getByName(url.getHost()) != null))
                                addressResolved.value = true;
                        } catch (Exception ex) {
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (addressResolved.value) {
                                    // The log is cleared so that the debugging log and callback's
                                    // log-length test cover only this setup.
                                    utility.clearLog();
                                    utility.log("Setup has started. ONVIF device IP address: " + sAddress);
                                    // The user name and password are trimmed before use, while the
                                    // address box already holds the cleaned value.
                                    new RetrieveONVIFDeviceTask(NewActivity.this, pd, getApplicationContext(), bfPaused)
                                            .execute(new String[]{
                                                    sAddress,
                                                    ((EditText) findViewById(R.id.editTextUserName))
                                                            .getText().toString().trim(),
                                                    ((EditText) findViewById(R.id.editTextPassword))
                                                            .getText().toString().trim()});
                                } else {
                                    try {
                                        pd.dismiss();
                                    } catch (Exception ex) {
                                        utility.handleException(NewActivity.this, "Exception in by pd.dismiss() in handling buttonTest clicking(ex01):", ex);
                                    }
                                    utility.showMessage(NewActivity.this, "Sorry, unable to resolve the IP address.");
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Nothing was started, so the dialog is dismissed right away.
                pd.dismiss();
                utility.showMessage(this, "Please enter the IP address.");
            }
        } catch (MalformedURLException e) {
            try {
                pd.dismiss();
            } catch (Exception ex01) {
                utility.handleException(this, "Exception in by pd.dismiss() in handling buttonTest clicking(ex01):", ex01);
            }
            // The return ends the click after the dialog is dismissed and the user is told.
            utility.showMessage(this, "Sorry, the address is invalid.");
            return;
        } catch (Exception ex) {
            try {
                pd.dismiss();
            } catch (Exception ex02) {
                utility.handleException(this, "Exception in by pd.dismiss() in handling buttonTest clicking(ex02):", ex02);
            }
            utility.showMessage(this, "Error in retrieving device information:" + ex.getMessage());
            return;
        } catch (Error e) {
            // An Error thrown while starting the work is caught separately from exceptions and
            // only shows a message.
            utility.showMessage(
                    this,
                    "An error occurred in starting the process of retrieving ONVIF information. We have noticed this sometimes happens with Android 2.3.x devices. Could you report this to us via the feedback function from the home screen if this keeps happening. ");

            return;
        }
    }

    /**
     * Starts a video test on a worker thread using the current spinner choices; the progress panel
     * with its cancel button stays visible while it runs.
     */
    public void onclick_buttonTestVideo(View v) {
        bAborted = false;
        bVideoFound = false;
        bfCancel.value = false;
        // In edit mode, before a retrieval has completed or after it failed, the stored device is tested.
        if (od == null || od.di == null)
            od = DeviceLookup.getONVIFDevice(this, p_sUID);
        // Shows the status panel whose cancel button sets bfCancel.
        linearLayoutProgressStatus.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A fresh DeviceInfo is filled from od and the current spinners, so a test changes
                // neither di nor the stored list.
                DeviceInfo diTest = new DeviceInfo();
                populateDeviceInfo(diTest);
                // Prefers the H.264 profile token and uses the JPEG token only when no H.264 token
                // was set. This runs on a worker thread because testVideo blocks while it polls.
                testVideo(diTest, diTest.sH264StreamingProfileToken != null
                        ? diTest.sH264StreamingProfileToken : diTest.sJPEGStreamingProfileToken);
            }
        }).start();
    }

    public void onClickbuttonTransportProtocolInfo(View v) {
        utility.showMessage(
                this, "HTTP is strongly recommended.  Other protocols should be used only if the device does not support RTSP over HTTP. The lossy protocol UDP should be used as the last resort. Onvifer uses port 80 for HTTP, and port 554 for UDP and TCP by default, but accepts any other ports informed by the device in the retrieved streaming URL. The map between the selections and ONVIF terms are:  HTTP: RTP/RTSP/HTTP/TCP, TCP: RTP/RTSP/TCP, UDP: RTP data transfer via UDP."
        );
    }

    public void onClick_buttonRTSP_Port_OverwriteInfo(View v) {
        utility.showMessage(
                this,
                "This is normally used only for WAN access, and should be used as the last resort." + utility.nl
                        + "Onvifer retrieves the port information from your ONVIF device, so you do not need to specify the port normally.  However, if you forward a different port to the device's RTSP port (e.g. forward external port 10554 to the device port 554), you will need to overwrite the RTSP port with the external port number because your ONVIF device still tells Onvifer to use its RTSP port (e.g. 554) not aware a different port (e.g. 10554) has been forwarded to it.");
    }

    /**
     * Stops an ongoing test and hides the panel.
     */
    public void onImageButtonCancelClick(View v) {
        // testVideo polls this flag and stops waiting for the stream within about 300 ms.
        bfCancel.value = true;
        // Hiding the panel doesn't itself stop a streamer that has already started; testVideo
        // handles that on its next poll.
        linearLayoutProgressStatus.setVisibility(View.GONE);
    }

    /**
     * Copies di into the text boxes, the protocol spinner and the port overwrite controls, and
     * fills in a transport protocol when di has none.
     */
    public void showDeviceInfo() {
        EditText et = (EditText) findViewById(R.id.editTextName);
        et.setText(di.sName);
        et = (EditText) findViewById(R.id.editTextAddress);
        et.setText(di.sAddress);
        et = (EditText) findViewById(R.id.editTextUserName);
        et.setText(di.sUserName);
        et = (EditText) findViewById(R.id.editTextPassword);
        et.setText(di.sPassword);
        SharedPreferences sharedPreferences;
        // A device without a stored protocol defaults to HTTP, or to UDP when the "H.264 Streaming
        // Mode" preference is true for p_sUID; di is changed in place.
        if (di.transportProtocol == null) {
            di.transportProtocol = TransportProtocol.HTTP;
            sharedPreferences = getSharedPreferences("H.264 Streaming Mode", MODE_PRIVATE);
            if (sharedPreferences.getBoolean(p_sUID, false))
                di.transportProtocol = TransportProtocol.UDP;

        }
        // Called on the UI thread, so the selection happens at once and setTransportProtocol does
        // not wait.
        setTransportProtocol(di.transportProtocol);
        // A negative stored port means no overwrite; save stores -1 for that case.
        bRTSP_OverwritePort = di.iONVIF_RTSP_OverwritePort >= 0;
        rtspPortOverwriteCheckBox.setChecked(bRTSP_OverwritePort);
        if (bRTSP_OverwritePort) {
            rtspPortEdit.setVisibility(View.VISIBLE);
            rtspPortEdit.setText(Integer.toString(di.iONVIF_RTSP_OverwritePort));
        } else {
            rtspPortEdit.setVisibility(View.GONE);
            rtspPortEdit.setText("");
        }
    }

    /**
     * Selects a protocol in the spinner on the UI thread and, when called from another thread,
     * waits up to 300 ms for that to happen, so a following populateDeviceInfo reads the new
     * choice.
     */
    void setTransportProtocol(final TransportProtocol transportProtocol) {
        // The lock and flag are local, so each call waits only for its own posted selection.
        final Object lock = new Object();
        final BooleanFlag bf = new BooleanFlag(false);
        try {
            // On the UI thread runOnUiThread runs the runnable at once, so bf is already true and
            // no wait happens.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The spinner text must match TransportProtocol.toString(), otherwise
                    // getPosition gives -1; false turns off the selection animation.
                    transportProtocolSpinner
                            .setSelection(
                                    adapterTransportProtocol
                                            .getPosition(transportProtocol.toString()),
                                    false);
                    // The flag is set and waiters are notified under the lock, matching the wait
                    // below.
                    synchronized (lock) {
                        bf.value = true;
                        lock.notifyAll();
                    }
                }
            });
            // The flag is checked before waiting; if the runnable finishes between the check and
            // the wait, the 300 ms timeout still ends the wait.
            if (!bf.value)
                synchronized (lock) {
                    {
                        lock.wait(300);
                    }
                }
        } catch (Exception ex) {
            utility.handleException(
                    this,
                    "Exception in setTransportProtocolSelection():",
                    ex);

        }
    }

    /**
     * Blocks while it polls, so callers run it on a worker thread. It asks the device for stream
     * information with the clock offset, starts an RtspStreamer, and waits up to 10 seconds for a
     * result; a failure or timeout passes control to tryNextTransportProtocol, which may call back
     * into this method. It returns true only when a stream was established.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    boolean testVideo(DeviceInfo _di, String sProfileToken) {
        try {

            // A cancel also stops the fallback chain, because each retry starts here.
            if (bfCancel.value) {
                return false;
            }
            // The old flag object is set to stop any streamer started by an earlier test before a
            // fresh flag is made for the new one; the order matters because the old streamer holds
            // the old object.
            bfStopped.value = true;
            runOnUiThread(new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run() {
                    iv.draw(new Canvas());

                }

            });
            // Audio, video and motion upload are not forced off for the test streamer.
            bfStopped = new BooleanFlag(false);
            BooleanFlag bfForceAudioOff = new BooleanFlag(false);
            BooleanFlag bfForceVideoOff = new BooleanFlag(false);
            BooleanFlag bfForceMotionUpload = new BooleanFlag(false);

            // Device clock minus phone clock in milliseconds: a device running 5 seconds ahead
            // gives 5000, one running behind gives a negative value.
            long iDeviceTimeAheadOfThisDeviceMS = DeviceLookup.getDeviceDateTime(this, _di.sAddress).getTime()
                    - (new Date()).getTime();
            StreamInfo streamInfo = DeviceLookup.getStreamInfo(od,
                    iDeviceTimeAheadOfThisDeviceMS, _di.transportProtocol,
                    sProfileToken, this);
            // No stream information counts as a failure of this protocol, so the next one is
            // tried.
            if (streamInfo == null && !bAborted) {
                return tryNextTransportProtocol(_di, sProfileToken);
            }
            // The streamer receives the stream URL and credentials, the protocol name, the image
            // view and status container, the control flags and the screen size in pixels.
            final RtspStreamer streamer = new RtspStreamer(this, streamInfo.sStreamURL,
                    streamInfo.sUserName, streamInfo.sPassword,
                    _di.transportProtocol.toString(), iv, container, bfStopped, bfForceAudioOff,
                    bfForceVideoOff, bfForceMotionUpload,
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);

            // A port that doesn't parse ends the test with a message and without trying another
            // protocol.
            if (bRTSP_OverwritePort)
                try {
                    streamer.overwritePort = Integer
                            .parseInt(rtspPortEdit.getText().toString().trim());
                } catch (Exception ex) {
                    utility.showMessage(this, "Could you check the overwriting RTSP port?  It seems to have a problem:" + ex.getMessage());
                    return false;
                }

            // The surface must be set before the streamer thread starts.
            streamer.setSurface(surfaceView.getHolder().getSurface());
            new Thread(streamer).start();
            long timeStart = new Date().getTime();
            // Wait up to 10 seconds for the streaming result
            while ((new Date().getTime() - timeStart) < 10000
                    && streamer.bStreamingEstablished == null && !bfCancel.value) {
                // Polls every 300 ms and leaves when bStreamingEstablished becomes true or false,
                // on cancel, or after 10 seconds, which is about 34 polls.
                Thread.sleep(300);
            }
            // The streamer status is kept even when the wait timed out.
            p_sTestResult = Integer.toString(streamer.iStatus);
            // On cancel the streamer is stopped through bfStopped and the result is false.
            if (bfCancel.value) {
                bfStopped.value = true;
                utility.handleCancellation();
                return false;
            }
            // Both the null check and the true check are needed, because null means the streamer
            // gave no answer in time.
            if (streamer.bStreamingEstablished != null && streamer.bStreamingEstablished == true) {
                String sMessage;


                // The success message depends on the encoding the streamer reports; only H.264
                // uses the surface view.
                switch (streamer.videoEncoding) {
                    case JPEG:
                        sMessage = "Congratulations!  You have a JPEG encoded video stream.";
                        break;
                    case H264:
                        sMessage = "Congratulations! " + " You have an H.264 encoded video stream.";
                        // testVideo runs off the UI thread, so showing the surface is posted to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (surfaceView == null) {
                                        utility.showMessage(NewActivity.this, "surfaceView == null");
                                        return;
                                    }
                                    // Making the surface visible is what shows the H.264 picture
                                    // on screen.
                                    surfaceView.setVisibility(View.VISIBLE);
                                } catch (Exception ex) {
                                    utility.showMessage(NewActivity.this,
                                            "Unknown error in starting the streaming: " + ex.getMessage());
                                }

                            }

                        });
                        break;
                    default:
                        sMessage = "Unknown video encoding";
                        break;
                }
                // The success text stays shown because bVideoFound keeps the finally block from
                // clearing it.
                utility.showProgressStatus(this, container, sMessage, true);
                bVideoFound = true;
                return true;
            } else if (!bAborted) {
                // Reached on an explicit failure or a timeout; bAborted stops the fallback
                // instead.
                return tryNextTransportProtocol(_di, sProfileToken);
            } else
                return false;
        } catch (Exception ex) {
            // An exception is reported and ends the test without trying another protocol.
            utility.handleException(this, "Exception in testVideo():", ex);
        } finally {
            // The result of a successful test stays shown, also when an earlier protocol failed.
            if (!bVideoFound)
                utility.showProgressStatus(this, container, "", false);
        }
        // Reached only after an exception; every other path returns earlier.
        return false;
    }

    // Falls back from HTTP to TCP and from TCP to UDP, then tests the video again
    private boolean tryNextTransportProtocol(DeviceInfo _di, String sProfileToken) {
        // Holds the outcome of the deeper testVideo call, so the caller gets the result of the
        // last protocol tried.
        boolean bReturn = false;
        // The fallback order is HTTP, then TCP, then UDP, and RTSP is handled like TCP. Each step
        // moves the spinner first and then calls populateDeviceInfo, which reads the protocol back
        // from that spinner, so the setTransportProtocol call has to come before it. UDP ends the
        // chain, so testVideo recurses at most twice from here.
        switch (_di.transportProtocol) {
            // HTTP is the first choice; its failure moves the spinner to TCP before the retry.
            case HTTP:
                utility.showAlert(
                        this,
                        "Sorry, the preferred RTSP over HTTP streaming failed. Let us try RTSP over TCP.",
                        null);
                setTransportProtocol(TransportProtocol.TCP);

                utility.showProgressStatus(this, container, "Testing the video using RTSP over TCP...", true);
                populateDeviceInfo(_di);
                bReturn = testVideo(_di, sProfileToken);
                break;
            case RTSP:
            case TCP:
                utility.showAlert(
                        this,
                        "Sorry, the  RTSP over TCP streaming failed. Let us try the last transport protocol: RTP over UDP.",
                        null);
                setTransportProtocol(TransportProtocol.UDP);
                utility.showProgressStatus(this, container, "Testing the video using RTSP over UDP...", true);
                populateDeviceInfo(_di);
                bReturn = testVideo(_di, sProfileToken);
                break;
            case UDP:
                // UDP is the last protocol in the chain, so its failure ends the test with advice
                // to check the address and connection.
                utility.showMessage(
                        this,
                        "Sorry, video streaming failed. Please make sure that the IP address is correct and you can connect to this device from this phone.");
                break;
            default:
                // Protocols outside the chain end the test with false.
                utility.showMessage(this, "Unhandled transport protocol: " + _di.transportProtocol + "  Please report this error");
                break;

        }
        // Stays false for UDP and for unhandled protocols.
        return bReturn;
    }

    /**
     * Enables or disables Save and the test button together; menu must already be set by
     * onCreateOptionsMenu. Enabling also gives the test button focus, while disabling leaves its
     * focus settings as they are.
     */
    void setControlsEnabled(boolean bEnabled) {
        setMenuItemEnabled(bEnabled, menu.findItem(R.id.itemSave));
        Button b = (Button) findViewById(R.id.buttonTestVideo);
        b.setEnabled(bEnabled);
        if (bEnabled) {
            b.setFocusable(true);
            b.setFocusableInTouchMode(true);
            b.requestFocus();
        }

    }

    /**
     * Besides the enabled state, the icon alpha is changed to 255 or 133 out of 255, so a disabled
     * item looks dimmed; the item must have an icon.
     */
    void setMenuItemEnabled(boolean bEnabled, MenuItem menuItem) {
        if (bEnabled) {
            menuItem.setEnabled(true);
            menuItem.getIcon().setAlpha(255);
        } else {
            menuItem.setEnabled(false);
            menuItem.getIcon().setAlpha(133);
        }
    }

    /**
     * Lets code off the UI thread post a status message to the progress area.
     */
    void showStatus(final String sMessage) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                utility.showProgressStatus(NewActivity.this, container, sMessage, true);

            }
        });

    }

    /**
     * Keeps the menu for setControlsEnabled; Save and test start disabled for new, demo and
     * discovered devices and enabled when editing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        // The menu is inflated before setControlsEnabled looks up the Save item in it.
        getMenuInflater().inflate(R.menu.activity_new, menu);


        // Any other mode leaves the controls as inflated.
        if ("new".equals(p_sMode) || "demo".equals(p_sMode) || "discovered".equals(p_sMode)) {
            setControlsEnabled(false);

        } else if ("edit".equals(p_sMode))
            setControlsEnabled(true);
        return true;
    }

    /**
     * Save runs save() and the log item emails the debugging log with the product code; every item
     * is then also passed on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemSave:
                save();
                break;
            case R.id.itemEmailLog:
                utility.emailLog(this, OnviferActivity.productSku);
                break;
        }
        // The base class still receives every item, including the ones handled above.
        return (super.onOptionsItemSelected(item));
    }

    /**
     * Clears the pause flag and shows the current snapshot again when the page comes back.
     */
    @Override
    protected void onResume() {
        bfPaused.value = false;
        showSnapshot();
        super.onResume();
    }

    /**
     * Signals the running retrieval task to pause and stops any test streamer before the page
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        bfPaused.value = true;
        bfStopped.value = true;
        utility.handlePause();
        super.onPause();
    }

    /**
     * Copies the entered values into od, saves it, builds di through populateDeviceInfo, adds di
     * to the list in the non-edit modes and saves the list, then writes the snapshot and goes up.
     * Any exception is reported together with the last marker reached, and the page stays open.
     */
    public void save() {
        int iDebugLastWorkingPoint = 0;
        try {
            int iIndex;
            // The mode string is mapped to an index first, and the index switch below picks how di
            // and od are prepared.
            switch (p_sMode) {
                case "new":
                    iIndex = 0;
                    break;
                case "discovered":
                    iIndex = 1;
                    break;
                case "demo":
                    iIndex = 2;
                    break;
                case "edit":
                    iIndex = 3;
                    break;
                default:
                    iIndex = -1;
                    break;
            }
            switch (iIndex) {
                case 0:
                case 1:
                case 2: // "new", "discovered" or "demo"
                    // A new entry needs od from a finished retrieval, because populateDeviceInfo
                    // reads od.di.
                    di = new DeviceInfo();
                    break;
                // In edit mode, od keeps the edited device's uid and that uid's stored
                // "StreamingInfo" and "SnapshotInfo" files are deleted; a delete failure is only
                // logged.
                case 3: // "edit"
                    // Before a retrieval has completed, or after it failed, the stored device is saved
                    if (od == null || od.di == null)
                        od = DeviceLookup.getONVIFDevice(this, di.uid);
                    // Set the uid to the old one
                    od.uid = di.uid;
                    // The files are deleted before the device is saved again with the same uid.
                    try {
                        utility.deleteDeviceFile(this, "StreamingInfo",
                                di.uid);
                        utility.deleteDeviceFile(this, "SnapshotInfo",
                                di.uid);
                    } catch (Exception ex) {
                        utility.logError(this, "Deleting existing streaming information files failed. Error: " + ex.getMessage());
                    }
                    break;
                default: // should not happen
                    utility.logError(this, "SEVERE EXCEPTION in Save(): unhandled mode: " + p_sMode);
                    break;

            }
            // Marker 1 means di and od are ready and the text boxes are copied next.
            iDebugLastWorkingPoint = 1;
            // Copy the entered values into the ONVIF device
            od.sName = ((EditText) findViewById(R.id.editTextName)).getText()
                    .toString();

            // A blank or whitespace-only name is saved as "My Device".
            if (od.sName.trim().isEmpty())
                od.sName = "My Device";
            od.sAddress = ((EditText) findViewById(R.id.editTextAddress))
                    .getText().toString();
            od.sUserName = ((EditText) findViewById(R.id.editTextUserName))
                    .getText().toString();
            od.sPassword = ((EditText) findViewById(R.id.editTextPassword))
                    .getText().toString();
            // Marker 2 means the ONVIF device is about to be written.
            iDebugLastWorkingPoint = 2;
            // Save the ONVIF device
            DeviceLookup.saveONVIFDevice(this, od);
            // The ONVIF device is already written here, so a bad overwrite port below returns with
            // the device saved but the list not yet updated.
            iDebugLastWorkingPoint = 3;

            // When the overwrite is off, -1 is stored, and showDeviceInfo reads any negative value
            // as off.
            if (bRTSP_OverwritePort)
                try {
                    di.iONVIF_RTSP_OverwritePort = Integer
                            .parseInt(rtspPortEdit.getText().toString().trim());
                } catch (Exception ex) {
                    utility.showMessage(this, "Could you check the overwriting RTSP port?  It seems to have a problem:" + ex.getMessage());
                    return;
                }
            else
                di.iONVIF_RTSP_OverwritePort = -1;
            // populateDeviceInfo always returns 32, which then serves as the progress marker.
            iDebugLastWorkingPoint = populateDeviceInfo(di);
            // New, discovered and demo devices are appended to the list; in edit mode nothing is
            // added before the list is saved.
            switch (p_sMode) {
                case "new":
                case "discovered":
                case "demo":
                    ld.listDevices.add(di);
                    break;
                case "edit":
                    break;
                default:
                    utility.logError(this, "SEVERE EXCEPTION in Save(): unhandled mode: " + p_sMode);
                    break;

            }
            iDebugLastWorkingPoint = 4;
            // The list is written after di is complete, so it holds the final tokens and protocol.
            DeviceLookup.saveListDevice(this, ld);

            // Save the snapshot, scaled down to the tile size
            if (this.snapshot != null) {
                // The tile size preference defaults to 200 pixels, so a snapshot is scaled to at
                // most 200 × 200 = 40000 pixels of area.
                int iSize = utility.getIntPreference(this, "preferences",
                        "DEVICE_TILE_SIZE_pixel", 200);
                // Scaling goes by area, not by width or height, and keeps the aspect ratio.
                int sizeNew = iSize * iSize;
                int sizeOld = snapshot.getHeight() * snapshot.getWidth();
                if (sizeOld > sizeNew) {
                    // For a 640 × 480 snapshot, 40000 / 307200 gives a rate of about 0.361 and a
                    // size of 230 × 173; a snapshot with area at or below the limit is kept as it
                    // is.
                    double zoomRate = Math.sqrt((double) sizeNew / sizeOld);
                    snapshot = Bitmap.createScaledBitmap(
                            snapshot,
                            (int) (snapshot.getWidth() * zoomRate),
                            (int) (snapshot.getHeight() * zoomRate), true);
                }

                // The file in the private "Snapshot" directory is named after od.uid, so in edit
                // mode it replaces the earlier snapshot of the same device.
                File directory = getDir("Snapshot", MODE_PRIVATE);
                File fileSnapshot = new File(directory, od.uid + ".jpg");
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                        fileSnapshot));
                try {
                    // Written at JPEG quality 100; the finally block closes the stream even when
                    // compress throws.
                    snapshot.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                } finally {
                    bos.close();
                }
            }

            // Going up happens only after every save step succeeded; any exception stops before it
            // and leaves the page open.
            android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
        } catch (Exception ex) {
            // The report includes the marker and mode, and whether od or od.di was missing.
            if (od == null)
                utility.handleException(getApplicationContext(),
                        "Error in saving device info. iDebugLastWorkingPoint:" + iDebugLastWorkingPoint + " _sMode:" + p_sMode + " od is null strangely.", ex);
            else
                utility.handleException(getApplicationContext(),
                        "Error in saving device info. iDebugLastWorkingPoint:" + iDebugLastWorkingPoint + " _sMode:" + p_sMode + " od.di is null: " + (od.di == null), ex);


        }
    }

    /**
     * Requires od and od.di to be set, which happens after a retrieval succeeds in callback, or in
     * edit mode from the stored device.
     * An empty profile spinner leaves the matching token unchanged. A spinner exception is
     * reported and not thrown, so the fields already copied stay filled.
     */
    int populateDeviceInfo(DeviceInfo _di) {
        // The identity fields come from od, so callers copy the text boxes into od first, as save
        // does.
        _di.deviceType = DeviceInfo.DeviceType.ONVIF;
        // Using od.uid keeps a test or an edit on the uid the device already has.
        _di.uid = od.uid;
        _di.sAddress = od.sAddress;
        _di.sName = od.sName;
        _di.sUserName = od.sUserName;
        _di.sPassword = od.sPassword;
        // This line throws when od.di is null, and that exception is not caught here.
        _di.sModel = od.di.getModel();
        try {
            Spinner spinnerJPEGStreaming = (Spinner) findViewById(R.id.spinnerJPEGStreaming);
            // Only a spinner with entries sets a token, so an empty list keeps the token already
            // in _di.
            if (spinnerJPEGStreaming.getCount() > 0)
                _di.sJPEGStreamingProfileToken =
                        jpegProfileAdapter.getKey(spinnerJPEGStreaming
                                .getSelectedItemPosition());

            Spinner spinnerH264Streaming = (Spinner) findViewById(R.id.spinnerH264Streaming);
            if (spinnerH264Streaming.getCount() > 0)
                _di.sH264StreamingProfileToken =
                        h264ProfileAdapter.getKey(spinnerH264Streaming
                                .getSelectedItemPosition());
            Spinner spinnerTransportProtocol = (Spinner) findViewById(R.id.spinnerTransportProtocol);

            // The selected spinner text is turned back into a TransportProtocol, which
            // setTransportProtocol relies on when it moves the spinner first.
            _di.transportProtocol =
                    TransportProtocol.fromValue(spinnerTransportProtocol.getSelectedItem().toString());
        } catch (Exception ex) {
            utility.handleException(this, "Exception in retrieving profile information from spinners:", ex);
        }

        // The constant is used by save as its progress marker.
        return 32;
    }

    /**
     * Request codes 100 and 101 are handled the same way: on RESULT_OK the returned address, name,
     * user name and password fill the form, the old snapshot and info rows are cleared and the
     * save image button is hidden.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
            case 101:
                // A successful result is expected to carry an intent; a result that isn't OK
                // changes nothing.
                if (resultCode == RESULT_OK) {
                    if (data.getStringExtra("address") != null) {
                        String address = data.getStringExtra("address");
                        EditText et = (EditText) findViewById(R.id.editTextAddress);
                        et.setText(address);
                    }
                    // The name falls back from "name" to "hardware" to the extra under an empty
                    // key, as in onCreate.
                    EditText et = (EditText) findViewById(R.id.editTextName);
                    if (data.getStringExtra("name") != null)
                        et.setText(data.getStringExtra("name"));
                    else if (data.getStringExtra("hardware") != null)
                        et.setText(data.getStringExtra("hardware"));
                    else
                        et.setText(data.getStringExtra(""));
                    et = (EditText) findViewById(R.id.editTextUserName);
                    if (data.getStringExtra("username") != null)
                        et.setText(data.getStringExtra("username"));
                    else
                        et.setText("");
                    et = (EditText) findViewById(R.id.editTextPassword);
                    if (data.getStringExtra("password") != null)
                        et.setText(data.getStringExtra("password"));
                    else
                        et.setText("");
                    // A new address invalidates any snapshot and device rows from an earlier
                    // retrieval.
                    this.snapshot = null;
                    final TableLayout tl = (TableLayout) findViewById(R.id.tableLayoutDeviceInfo);
                    tl.removeAllViews();

                    ImageButton ib = (ImageButton) findViewById(R.id.imageButtonSave);
                    ib.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    /**
     * Receives the ONVIFDevice from RetrieveONVIFDeviceTask on the UI thread. On failure it shows
     * a message and dismisses pd; on success it fills the info table and profile spinners, finds
     * the ONVIF port and starts the snapshot task with pd still open.
     */
    @Override
    public void callback(Object result) {
        try {
            // The result becomes od, which populateDeviceInfo, testVideo and save all read from
            // then on.
            this.od = ((ONVIFDevice) result);
            final TableLayout tl = (TableLayout) findViewById(R.id.tableLayoutDeviceInfo);
            // Rows from an earlier retrieval are removed before the new rows or an error are
            // shown.
            tl.removeViews(0, tl.getChildCount());
            // Failure means a non-empty sError or a missing device info; && binds tighter than ||,
            // so od.di == null is a failure by itself. A log longer than 10000 characters is taken
            // to mean that some data arrived before the error, and the message then depends on
            // whether slow requests are on.
            if (od.sError != null && !"".equals(od.sError) || od.di == null) {
                // there is an error in retrieving device information
                if (utility.getLog().length() > 10000)
                    if (DeviceLookup.bSlowRequests)
                        utility.showMessage(this,
                                "An error occurred after some information was retrieved. Please send us the debugging log if you are sure this device is ONVIF conformant.  We will try our best to resolve the issue.     Error message: "
                                        + od.sError);
                    else
                        utility.showMessage(this,
                                "This device stopped responding after some information has been retrieved. A small number of network cameras cannot handle rapid ONVIF commands. You could check Slow ONVIF Requests and try again. Error: "
                                        + od.sError);

                else
                    utility.showMessage(this,
                            "An error ocurred during device information retrieval. You could add this device as a generic MJPEG stream (tap button \"M\"). If you are sure this device is ONVIF conformant, you could send us the debuggiing log.  We will try our best to resolve the issue.     Error message: "
                                    + od.sError);

                // The dialog is dismissed only while it is still showing and the activity is not
                // finishing; an IllegalArgumentException from dismiss is ignored.
                if (pd != null && pd.isShowing() && !this.isFinishing()) {
                    try {
                        pd.dismiss();
                    } catch (IllegalArgumentException ex) {
                        // Do nothing.
                    } catch (Exception ex) {
                        utility.handleException(this, "Exception in pd.dismiss() in callback() with failed response:", ex);
                    }

                }

            } else {
                // update displayed device information
                utility.addTableRow(this, tl, "Manufacturer", od.di.getManufacturer());
                // Each field gets its own row; the ONVIF rows below are added only when
                // capabilities were retrieved.
                utility.addTableRow(this, tl, "Model", od.di.getModel());
                utility.addTableRow(this, tl, "Firmware", od.di.getFirmwareVersion());
                utility.addTableRow(this, tl, "Serial Number", od.di.getSerialNumber());
                // Without capabilities, the version, PTZ and relay rows are all left out.
                if (od.Capabilities != null) {
                    if (od.Capabilities.getDevice() != null
                            && od.Capabilities.getDevice().getSystem() != null
                            && od.Capabilities.getDevice().getSystem()
                            .getSupportedVersions() != null
                            && od.Capabilities.getDevice().getSystem()
                            .getSupportedVersions().size() > 0) {
                        // Versions are joined as "major.minor " with a trailing space, so majors 2
                        // and 2 with minors 4 and 6 give "2.4 2.6 ".
                        String sSupportedVersions = "";
                        Iterator<OnvifVersion> it = od.Capabilities
                                .getDevice().getSystem().getSupportedVersions()
                                .iterator();
                        // The iterator keeps the device's order of versions.
                        while (it.hasNext()) {
                            OnvifVersion onvifVersion = it.next();
                            sSupportedVersions += onvifVersion.getMajor() + "."
                                    + onvifVersion.getMinor() + " ";

                        }
                        utility.addTableRow(this, tl, "ONVIF Version", sSupportedVersions);
                    } else
                        utility.addTableRow(this, tl, "ONVIF Version", "Unknown");
                    if (od.Capabilities.getPTZ() != null) {
                        utility.addTableRow(this, tl, "PTZ", "Yes");
                    }
                    // The relay output and input rows appear only when the device reports them.
                    if (od.Capabilities.getDevice().getIO() != null
                            && od.Capabilities.getDevice().getIO()
                            .getRelayOutputs() != null) {
                        utility.addTableRow(this, tl, "Relay outputs", od.Capabilities
                                .getDevice().getIO().getRelayOutputs());
                    }
                    if (od.Capabilities.getDevice().getIO() != null
                            && od.Capabilities.getDevice().getIO()
                            .getInputConnectors() != null) {
                        utility.addTableRow(this, tl, "Relay Inputs", od.Capabilities.getDevice()
                                .getIO().getInputConnectors());
                    }
                }

                // The text boxes are copied into od so a later test or save uses what was entered
                // for this retrieval.
                od.sAddress = ((EditText) findViewById(R.id.editTextAddress))
                        .getText().toString();
                od.sUserName = ((EditText) findViewById(R.id.editTextUserName))
                        .getText().toString();
                od.sPassword = ((EditText) findViewById(R.id.editTextPassword))
                        .getText().toString();
                (findViewById(R.id.linearLayoutProfiels)).setVisibility(View.VISIBLE);

                // JPEG streaming profile selection
                LinkedHashMap<String, String> jpegProfiles = new LinkedHashMap<String, String>();
                // Only profiles whose video encoder is JPEG go into the map, keyed by token and
                // labelled "name(resolution)"; LinkedHashMap keeps the device's profile order,
                // which fixes the spinner positions, and a repeated token replaces the earlier
                // label without moving it.
                for (Profile p : od.listProfiles) {
                    if (p.getVideoEncoderConfiguration() != null
                            && p.getVideoEncoderConfiguration().getEncoding() == VideoEncoding.JPEG)
                        jpegProfiles.put(
                                p.getToken(),
                                p.getName()
                                        + "("
                                        + p.getVideoEncoderConfiguration()
                                        .getResolution() + ")");

                }
                // populateDeviceInfo later reads the selected token from this adapter with getKey.
                jpegProfileAdapter = new MapArrayAdapter<String>(this,
                        R.layout.spinner_item, jpegProfiles);
                Spinner spinnerJPEGStreaming = (Spinner) findViewById(R.id.spinnerJPEGStreaming);
                spinnerJPEGStreaming.setAdapter(jpegProfileAdapter);
                // The default is picked by DeviceLookup from the screen's pixel count and the JPEG
                // profiles; when it returns null, the spinner stays on its first entry.
                Profile jpegProfile = DeviceLookup.getDefaultProfile(
                        (getResources().getDisplayMetrics().widthPixels * getResources().getDisplayMetrics().heightPixels),
                        4915200, VideoEncoding.JPEG, od.listProfiles);

                // The selection goes through indexOfKey because the spinner works by position
                // while the default is known by token.
                if (jpegProfile != null)
                    spinnerJPEGStreaming.setSelection(jpegProfileAdapter.indexOfKey(jpegProfile.getToken()),
                            true);
                // H.264 streaming profile selection
                LinkedHashMap<String, String> h264Profiles = new LinkedHashMap<String, String>();
                // Same filtering and labelling as the JPEG map, here for H.264 profiles.
                for (Profile p : od.listProfiles) {
                    if (p.getVideoEncoderConfiguration() != null
                            && p.getVideoEncoderConfiguration().getEncoding() == VideoEncoding.H264)
                        h264Profiles.put(
                                p.getToken(), p.getName()
                                        + "("
                                        + p.getVideoEncoderConfiguration()
                                        .getResolution() + ")"

                        );
                }
                // A new adapter replaces any earlier one, so a second setup shows only the latest
                // profiles.
                h264ProfileAdapter = new MapArrayAdapter<String>(this,
                        R.layout.spinner_item, h264Profiles);
                Spinner spinnerH264Streaming = (Spinner) findViewById(R.id.spinnerH264Streaming);
                spinnerH264Streaming.setAdapter(h264ProfileAdapter);
                Profile h264Profile = DeviceLookup.getDefaultProfile(
                        (getResources().getDisplayMetrics().widthPixels * getResources().getDisplayMetrics().heightPixels),
                        4915200, VideoEncoding.H264, od.listProfiles);
                // With no default H.264 profile the spinner keeps its first entry, or stays empty
                // when there are none.
                if (h264Profile != null)
                    spinnerH264Streaming.setSelection(h264ProfileAdapter.indexOfKey(h264Profile.getToken()),
                            true);

                // A failure to work out the port is reported and leaves sOnvifPort unchanged, and
                // the setup goes on.
                try {
                    // The media service address is resolved against the entered address before it
                    // is parsed.
                    URL url = new URL(DeviceLookup.resolveXAddr(od.sAddress, od.getMediaServiceXAddr()));
                    // With no explicit port, the scheme's default is used, for example 80 for http
                    // and 443 for https.
                    if (url.getPort() == -1)
                        sOnvifPort = String.valueOf(url.getDefaultPort());
                    else
                        sOnvifPort = Integer.toString(url.getPort());
                } catch (Exception ex) {
                    utility.handleException(this, "Exception in obtaining the ONVIF port:", ex);
                }
                // The snapshot profile is chosen from the profiles by the screen's pixel count.
                Profile profile = DeviceLookup.getSnapshotProfile(
                        (getResources().getDisplayMetrics().widthPixels * getResources().getDisplayMetrics().heightPixels),
                        od.listProfiles);
                // On success pd stays open with a new message and is handed to the snapshot step
                // rather than dismissed here.
                pd.setMessage("Retrieving a snapshot...");
                // The task gets the chosen profile and the screen's pixel count.
                new SnapshotRetrievalTask(this, profile, (getResources().getDisplayMetrics().widthPixels * getResources().getDisplayMetrics().heightPixels)).execute();

            }

        } catch (Exception ex) {
            // Any failure while showing the result is shown to the user and also logged.
            utility.showMessage(this, "Setup failed with error:" + ex.getMessage() + "  Please consider reporting this with the debugging log");
            utility.handleException(this, "Exception in callback of NewActivity:", ex);
        }
    }

    /**
     * Shows the snapshot, or the launcher background when there is none; a snapshot is faded to 30
     * percent opacity over 1.5 seconds.
     */
    final void showSnapshot() {
        ImageView iv = (ImageView) findViewById(R.id.imageView);
        // A null snapshot, as after setup clears it, shows the placeholder image instead.
        if (snapshot == null) {
            iv.setImageResource(R.drawable.ic_launcher_background);
        } else {
            iv.setImageBitmap(snapshot);
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.3f);
            // Set its properties
            alphaAnim.setDuration(1500);
            // setFillAfter keeps the faded look after the animation ends instead of jumping back
            // to full opacity.
            alphaAnim.setFillAfter(true);

            iv.startAnimation(alphaAnim);
        }
    }

    /**
     * Shows or hides the list of copy-from buttons and switches the sign between "+" for hidden
     * and "-" for shown.
     */
    public void textViewCopyFromOnClick(View v) {
        LinearLayout ll = ((LinearLayout) findViewById(R.id.linearLayoutDevices));
        TextView tv = ((TextView) findViewById(R.id.textViewExpandingSign));
        if (ll.getVisibility() == View.VISIBLE) {
            tv.setText("+");
            ll.setVisibility(View.GONE);
        } else {
            tv.setText("-");
            ll.setVisibility(View.VISIBLE);
        }

    }
}
