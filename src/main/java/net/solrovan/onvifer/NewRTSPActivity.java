/*
 * Lets the user add or edit a generic RTSP camera, test that it streams, and store it in the saved
 * device list. The form holds the URL, name, credentials, snapshot URL and transport protocol.
 * onCreate() reads the "mode" extra ("new", "demo" or "edit") to decide how the form is filled,
 * and adds a copy button for each stored RTSP device. testVideo() starts an RtspStreamer and polls
 * it for up to 10 seconds; on failure it moves the spinner from HTTP to TCP to UDP and tests
 * again. A successful test leaves a picture in snapshotBitmap, which saveDevice() shrinks to the
 * tile size and writes as <uid>.jpg, while cancelToken and testToken let the UI thread stop the
 * test thread's waiting and streaming.
 */
package net.solrovan.onvifer;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceInfo.DeviceType;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class NewRTSPActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * The device tile picture: set by a successful testVideo(), set to null in demo mode, and
     * shrunk and written as <uid>.jpg by saveDevice() only when it is non-null.
     */
    Bitmap snapshotBitmap = null;
    // Flag used for canceling the test of streaming
    BooleanFlag cancelToken = new BooleanFlag(false);
    /**
     * One of "new", "demo" or "edit", taken from the "mode" extra; it becomes "new" when extras
     * exist without a mode, and stays null when the activity starts with no extras, in which case
     * no form-filling branch runs and saveDevice() logs an unhandled mode.
     */
    String mode;

    /**
     * Used in determine if the Test for video streaming has been successful.
     */
    boolean videoFound = false;
    /**
     * Flag raised to stop the current test stream.
     */
    BooleanFlag testToken = new BooleanFlag(false);
    /**
     * Loaded once in onCreate(). saveDevice() appends a new device to it and writes the whole list
     * back, so an edit only persists because deviceInfo is the object held inside this list.
     */
    ListDevice deviceList;
    /**
     * In edit mode this is the stored device found by uid; in new and demo modes saveDevice()
     * replaces it with a fresh object.
     */
    DeviceInfo deviceInfo;
    String deviceUid; //The UID of the device that is being edited
    ImageView imageView;
    /**
     * Shown by onButtonValidateClick() while a test runs, and hidden again by the cancel button.
     */
    ViewGroup progressStatusLayout;

    /**
     * Its surface is handed to each RtspStreamer in testVideo() as the video output.
     */
    SurfaceViewSolrovan surfaceView;
    Spinner transportProtocolSpinner;
    /**
     * Items come from the saTransportProtocol string array. readDeviceInfoFromForm() turns the
     * selected text back into a TransportProtocol with fromValue(), so the array's strings must
     * match the enum's values.
     */
    ArrayAdapter<String> transportProtocolAdapter;
    /**
     * Both ports read "N/A" until a successful test in testVideo() fills them in for the result
     * message.
     */
    String snapshotPort = "N/A";
    String rtspPort = "N/A";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rtsp);
        EditText editTextURL;
        EditText editTextName;
        EditText editTextUserName;
        EditText editTextPassword;
        EditText editTextSnapshotURL;
        try
        {
            Bundle extras = getIntent().getExtras();
            try {
                if (extras == null) {
                    //This activity has not been called by another one, but rather an launcher icon or app list
                    utility.logMessage(this, "getIntent().getExtras() == null savedInstanceState == null? " + (savedInstanceState == null));
                } else {
                    // hasExtra is checked so that a caller sending other extras but no mode gets
                    // the add-new form.
                    mode = getIntent().hasExtra("mode") ? extras.getString("mode") : "new";
                }
            }catch (Exception ex)
            {
                utility.logMessage(this, "Exception in getting extra data:" + ex.getMessage() +  "savedInstanceState == null? " + (savedInstanceState == null));
                finish();
            }
            editTextURL = (EditText) findViewById(R.id.editTextURL);
            editTextName = (EditText) findViewById(R.id.editTextName);
            editTextUserName = (EditText) findViewById(R.id.editTextUserName);
            editTextPassword = (EditText) findViewById(R.id.editTextPassword);
            editTextSnapshotURL = (EditText) findViewById(R.id.editTextSnapshotURL);
            deviceList = DeviceLookup.loadDevices(this);
            transportProtocolSpinner = (Spinner) findViewById(R.id.spinnerTransportProtocol);
            // create an adapter to describe how the items are displayed
            transportProtocolAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources()
                    .getStringArray(R.array.saTransportProtocol));
            // set the drop down view resource
            transportProtocolAdapter.setDropDownViewResource(R.layout.spinner_item);
            // set the adapter for the list spinner
            transportProtocolSpinner.setAdapter(transportProtocolAdapter);

            // we could have been called either to add a new device via a button, or edit an existing one
            if (("new".equals(mode))){
                // In debug mode a new form is prefilled with sample stream values so a test can
                // run without typing.
                if(utility.debugMode){
                    editTextURL.setText("rtsp://axisview1.axiscam.net:8505/axis-media/media.amp");
                    editTextName.setText("Axis Demo");
                    editTextUserName.setText("axisdemo");
                    editTextPassword.setText("YOUR_PASSWORD");
                    editTextSnapshotURL.setText("http://axisview1.axiscam.net:8505/axis-cgi/jpg/image.cgi");
                }
            }else if ("demo".equals(mode)){
                // Demo mode fills the form from extras, naming the device by "name", else by
                // "hardware"; missing credentials become empty text.
                if(extras.getString("address") != null){
                    editTextURL.setText(extras.getString("address"));
                }
                if (extras.getString("name") != null) {
                    editTextName.setText(extras.getString("name"));
                }else if(extras.getString("hardware") != null) {
                    editTextName.setText(extras.getString("hardware"));
                }else{
                    editTextName.setText(extras.getString(""));
                }
                if (extras.getString("username") != null) {
                    editTextUserName.setText(extras.getString( "username"));
                }else{
                    editTextUserName.setText("");
                }
                if (extras.getString("password") != null) {
                    editTextPassword.setText(extras.getString( "password"));
                }else{
                    editTextPassword.setText("");
                }

                // For a demo device the layout's device info table is emptied.
                snapshotBitmap = null;
                TableLayout tableLayoutDeviceInfo = (TableLayout) findViewById(R.id.tableLayoutDeviceInfo);
                tableLayoutDeviceInfo.removeAllViews();
            }else if ("edit".equals(mode)){
                // An existing device is being edited
                deviceUid = getIntent().getExtras().getString("uid");
                if (deviceUid == null)
                    deviceUid = ""; // This should not happen, but if it does, at least the program will not crash
                // populateFields() copies this device into the form, and saveDevice() later writes
                // the form back into the same object.
                deviceInfo = DeviceLookup.findDevice(deviceList, deviceUid);
                // Now write the values to the screen:
                populateFields();
            }
            LinearLayout linearLayoutDevices = (LinearLayout)findViewById(R.id.linearLayoutDevices) ;
            LinearLayout linearLayoutCopy = (LinearLayout)findViewById(R.id.linearLayoutCopy) ;
            // Each stored RTSP device gets a button whose listener receives that device; the copy
            // panel is shown only when at least one such button was added.
            boolean isAnyRTSPfound = false;
            for (DeviceInfo storedDevice : deviceList.listDevices)
                if (storedDevice.deviceType == DeviceType.RTSP)
                {
                    isAnyRTSPfound = true;
                    // Each generic RTSP device is given a button
                    Button b = new Button(this);
                    b.setText(storedDevice.sName);
                    b.setTag(storedDevice);
                    b.setOnClickListener(new DeviceButtonClickListener(this, linearLayoutDevices, storedDevice));
                    linearLayoutDevices.addView(b);
                }
            if (isAnyRTSPfound)
                linearLayoutCopy.setVisibility(View.VISIBLE);
            else
                linearLayoutCopy.setVisibility(View.GONE);
            imageView = (ImageView) findViewById(R.id.imageView);
            utility.setupActivity(this);
            progressStatusLayout = (ViewGroup) findViewById(R.id.linearLayoutProgressStatus);
            // The progress panel starts hidden and with empty status.
            progressStatusLayout.setVisibility(View.GONE);
            utility.setProgressStatus(this, progressStatusLayout, "", false);
            surfaceView = (SurfaceViewSolrovan) findViewById(R.id.surfaceViewSolrovan);
            // Dark background at alpha 150 of 255, so the contents panel is drawn about 59 percent
            // opaque.
            findViewById(R.id.linearLayoutContents).setBackgroundColor(getResources().getColor(android.R.color.background_dark));
            findViewById(R.id.linearLayoutContents).getBackground().setAlpha(150);
        }
        catch (Exception ex)
        {
            // Any failure while building the page shows a message, logs the exception and closes
            // the activity.
            utility.showMessage(this,
                    "An error occurred in creating this page.  Reporting this error will be greatly appreciated.");
            utility.logException(this, "Exception in onCreate() of NewRTSPActivity:", ex);
            finish();
        }
    }

    public void onClick_imageButtonSearch(View view)
    {
        // What happens after the user answers the confirmation is left to HelpClickListener.
        utility.showConfirmDialog(this,"You will open a third-party web page.  Please look for RTSP URL for the brand and model of your device.",
                new HelpClickListener(this));
    }
    public void onClickbuttonTransportProtocolInfo(View view){
        // The HTTP, TCP, UDP order explained here is the order testVideo() falls back through.
        utility.showMessage(this,"HTTP is strongly recommended.  Other protocols should be used only if the device does not support RTSP over HTTP. The lossy protocol UDP should be used as the last resort. Onvifer uses port 80 for HTTP, and port 554 for UDP and TCP by default, but accepts any other port specified in the URL.");
    }

    /**
     * Setting cancelToken ends the 10-second wait loop in testVideo(), which then returns without
     * a result message. The progress panel is hidden at once instead of when the loop notices.
     */
    public void onImageButtonCancelClick(View view) {
        cancelToken.value = true;
        progressStatusLayout.setVisibility(View.GONE);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_rtsp, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){

            // Save writes the device and navigates up; the menu event is still passed to the
            // superclass afterwards.
            case R.id.itemSave:
                saveDevice();
                break;
            case R.id.itemEmailLog:
                utility.emailLog(this, OnviferActivity.productSku);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause()
    {
        // Raising testToken stops the running test stream, and raising cancelToken ends
        // testVideo()'s wait, so no test keeps going after the page leaves the screen.
        testToken.value = true;
        cancelToken.value = true;
        utility.pauseBackgroundTasks();
        super.onPause();
    }
    /**
     * Writes the form to the stored device list, then saves any snapshot under the device uid. In
     * edit mode the old StreamingInfo and SnapshotInfo files are deleted first; the device keeps
     * its uid.
     */
    public void saveDevice()
    {
        // Records the last step reached for the error log: 0 before the device list is saved, 4
        // once the list write starts.
        int iDebugPoint = 0;
        try
        {
        	// If we are editing an existing device, we first need to delete the streaming information
        	// files before the info for that device changes
            if ("new".equals(mode) || "demo".equals(mode)){
                // New and demo devices start as a fresh DeviceInfo; readDeviceInfoFromForm() gives
                // it a random UUID if its uid is still null.
                deviceInfo = new DeviceInfo();
            }else if("edit".equals(mode)){
                try {
                    // Delete the previous streaming/snapshot configuration information
                    utility.deleteStoredFile(this, "StreamingInfo", deviceInfo.uid);
                    utility.deleteStoredFile(this, "SnapshotInfo", deviceInfo.uid);
                }catch (Exception ex){
                    utility.logMessage(this,  "Deleting existing streaming information files failed. Error: " +   ex.getMessage() );
                }
            }else{
                utility.logMessage(this, "SEVERE EXCEPTION in Save(): unhandled mode: " + mode);
            }
            // The form is written into deviceInfo before the device is added, so the saved list
            // and the snapshot file name use the same final uid.
            readDeviceInfoFromForm(deviceInfo);

            if ("new".equals(mode) || "demo".equals(mode)){
                deviceList.listDevices.add(deviceInfo);
            }else if("edit".equals(mode)){
                // The edited device is already in the list
            }else{
                utility.logMessage(this, "SEVERE EXCEPTION in Save(): unhandled mode: " + mode);
            }
            iDebugPoint = 4;
            // Write the devices back to the file
            DeviceLookup.saveDevices(this,deviceList);
            // Save the snapshot, if there is any
            // We shrink the image before saving it
            if(snapshotBitmap!=null) {
                // Shrinks the picture so its pixel count is at most tileSize squared, keeping the
                // aspect ratio. With the default 200, a 640x480 frame (307200 px) gets factor
                // sqrt(40000/307200) ≈ 0.361 and becomes 230x173; pictures already within the area
                // are kept as they are.
                int tileSize = utility.getIntPreference(this, "preferences", "DEVICE_TILE_SIZE_pixel", 200);
                int area = tileSize * tileSize;
                int thisHeight = snapshotBitmap.getHeight();
                int thisWidth = snapshotBitmap.getWidth();
                int thisArea = thisWidth * thisHeight;
                if (thisArea > area) {
                    double factor = Math.sqrt((double) area / (double) thisArea);
                    snapshotBitmap = Bitmap.createScaledBitmap(snapshotBitmap, (int) ((double) snapshotBitmap.getWidth() * factor), (int) ((double) snapshotBitmap.getHeight() * factor), true);
                }
                File SnapshotDirectory = null;
                // getDir gives the app-private Snapshot directory, creating it when absent.
                SnapshotDirectory = getDir("Snapshot", MODE_PRIVATE);
                File file = null;
                // The file name uses the device's uid (a new device's is assigned by
                // readDeviceInfoFromForm()), so it matches the device saved above.
                file = new File(SnapshotDirectory, deviceInfo.uid + ".jpg");

                // Written as JPEG at quality 100, replacing any earlier file for the same uid.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                snapshotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.close();
            }
            // Navigation back to the parent happens only when every step above succeeded; after an
            // exception the page stays open and the error is only logged.
            android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
        }
        catch (Exception ex)
        {
            utility.logException(getApplicationContext(),
                    "Error in saving device info for new RTSP. iDebugLastWorkingPoint:" + iDebugPoint,
                    ex);
        }

    }

    /**
     * Copies the stored device into the form. A device without a protocol is given HTTP, or UDP
     * when the "H.264 Streaming Mode" preferences hold true for its uid, and that choice is kept
     * in deviceInfo before the spinner is set.
     */
    public void populateFields(){
        ((EditText)findViewById(R.id.editTextName)).setText(deviceInfo.sName);
        ((EditText)findViewById(R.id.editTextURL)).setText(deviceInfo.sAddress);
        ((EditText)findViewById(R.id.editTextUserName)).setText(deviceInfo.sUserName);
        ((EditText)findViewById(R.id.editTextPassword)).setText(deviceInfo.sPassword);
        ((EditText)findViewById(R.id.editTextSnapshotURL)).setText(deviceInfo.sUriSnapshot);
        if (deviceInfo.transportProtocol == null) {
            deviceInfo.transportProtocol = TransportProtocol.HTTP;
            if (getSharedPreferences("H.264 Streaming Mode", MODE_PRIVATE).getBoolean(deviceUid, false))
                deviceInfo.transportProtocol = TransportProtocol.UDP;
        }
        setTransportProtocolSelection(deviceInfo.transportProtocol);

    }
    /**
     * Sets the spinner on the UI thread, then waits at most 300 ms on lock unless isDone is
     * already set. A caller on the test thread therefore pauses before it rereads the spinner.
     * When called from the UI thread, runOnUiThread runs the runnable at once.
     */
    void setTransportProtocolSelection(TransportProtocol transportProtocol) {
        final Object lock = new Object();
        BooleanFlag isDone = new BooleanFlag(false);
        try {
            runOnUiThread(new TransportProtocolUiRunnable(this,transportProtocol, lock, isDone));
            if (!isDone.value)
                synchronized (lock) {
                    lock.wait(300);
                }
        } catch (Exception ex) {
            utility.logException(this, "Exception in setTransportProtocolSelection():", ex);
        }
    }
    /**
     * Clears the previous result and any earlier cancel before the test thread starts, so an old
     * cancel does not stop the new test at once.
     */
    public void onButtonValidateClick(View view) {
        videoFound = false;
        cancelToken.value = false; // make sure we are not cancelling from the start
        progressStatusLayout.setVisibility(View.VISIBLE);
        new Thread(new VideoTestTask(this)).start();
    }

    /**
     * Fills target from the form, always as an RTSP device. It is used when saving and before each
     * fallback retest, where the newly selected protocol becomes the device's protocol.
     */
    void readDeviceInfoFromForm(DeviceInfo target) {
        target.deviceType = DeviceType.RTSP;
        // Only a device without a uid gets a new one; an edited device keeps its own.
        if (target.uid == null) target.uid = UUID.randomUUID().toString();
        target.sAddress = ((EditText)findViewById(R.id.editTextURL)).getText().toString();
        target.sName = ((EditText)findViewById(R.id.editTextName)).getText().toString();
        target.sUserName = ((EditText)findViewById(R.id.editTextUserName)).getText().toString();
        target.sPassword = ((EditText)findViewById(R.id.editTextPassword)).getText().toString();
        target.sUriSnapshot = ((EditText)findViewById(R.id.editTextSnapshotURL)).getText().toString();
        target.transportProtocol = TransportProtocol.fromValue(transportProtocolSpinner.getSelectedItem().toString());
    }

    /**
     * Runs off the UI thread and calls itself once per fallback. A failure over HTTP can therefore
     * lead to two more tests, over TCP and then UDP, each waiting up to 10 seconds.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void testVideo(DeviceInfo testDevice) {
        try {
            // A cancel raised before this call stops the test before any stream starts, including
            // a cancel raised between fallback retests.
            if (cancelToken.value)
                return;
            // The old token is raised to stop any stream left from an earlier test, then replaced
            // by a fresh flag for this streamer so that stop does not carry over.
            testToken.value = true;
            runOnUiThread(new ShowTestingStatusRunnable(this));
            testToken = new BooleanFlag(false);
            // testToken is the only flag kept after the streamer is built, so it is the one that
            // can stop this stream; the screen size is passed in pixels.
            RtspStreamer streamer = new RtspStreamer(this, testDevice.sAddress, testDevice.sUserName, testDevice.sPassword, testDevice.transportProtocol.toString(), imageView, progressStatusLayout,  testToken, new BooleanFlag(false), new BooleanFlag(false) , new BooleanFlag(false), getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            streamer.setSurface(surfaceView.getHolder().getSurface());

            new Thread(streamer).start();
            // Polls every 300 ms for up to 10 s. bStreamingEstablished stays null while the outcome
            // is undecided. Raising cancelToken ends the wait early.
            long startTime = new Date().getTime();
            // Wait up to 10 seconds to determine if this is a video stream
            while (((new Date()).getTime() - startTime) < 10000 && streamer.bStreamingEstablished == null && !cancelToken.value) {
                Thread.sleep(300);
            }
            // On cancel the stream is stopped through testToken and no result is shown.
            if(cancelToken.value) {
                testToken.value = true;
                return;
            }
            // bStreamingEstablished is a Boolean, so null after a timeout counts as failure just
            // like false.
            if (streamer.bStreamingEstablished != null && streamer.bStreamingEstablished) {
                String sMessage = "";
                videoFound = true;
                switch (streamer.videoEncoding) {
                    case JPEG:
                        sMessage = "Congratulations! " + " You have a JPEG encoded video stream.";
                        break;
                    case H264:
                        sMessage = "Congratulations! " + " You have an H.264 encoded video stream.";
                        runOnUiThread(new ShowH264VideoRunnable(this, streamer));
                        break;
                    default:
                        sMessage = "Unknown video encoding";
                }
                // The device tile: the snapshot URL's picture when one is given, else the last picture the test showed.
                try {
                    snapshotBitmap = testDevice.sUriSnapshot.isEmpty() ? null : SnapshotRunnable.download(testDevice.sUriSnapshot, testDevice.sUserName, testDevice.sPassword);
                } catch (Exception e) {
                    utility.logException(this, "Exception in taking the snapshot:", e);
                }
                if (snapshotBitmap == null)
                    snapshotBitmap = streamer.grabFrame();

                // A blank or unparseable snapshot URL gives N/A. A URL without a port gets its
                // scheme default, e.g. 80 for http or 443 for https.
                rtspPort = String.valueOf(streamer.rtspPort);
                snapshotPort = "N/A";
                try {
                    if (testDevice.sUriSnapshot != null) {
                        final URL url = new URL(testDevice.sUriSnapshot);
                        if (url.getPort() == -1)
                            snapshotPort = String.valueOf(url.getDefaultPort());
                        else
                            snapshotPort = Integer.toString(url.getPort());
                    }
                } catch (Exception e) {

                }
                // The report lists the encoding, then the RTSP and snapshot ports to forward. It
                // is handed both to ShowTestResultRunnable on the UI thread and to a message
                // dialog.
                sMessage += utility.newLine + utility.newLine + "Required ports:" + utility.newLine + " RTSP: " + rtspPort + utility.newLine
                        + " Snapshot: " + snapshotPort + utility.newLine
                        + "Please ensure these ports are forwarded properly if you intend to have WAN access.";
                sMessage += utility.newLine + utility.newLine +
                        "This message has been copied to the clipboard for your convenience.";
                runOnUiThread( new ShowTestResultRunnable( this, sMessage));
                utility.showMessageDialog(this, sMessage, null);


            } else {
                // OK. The video has a URL but it is not working.
                if (streamer.h264NotSupported) {
                    // When the streamer reports H.264 as unsupported, no other protocol is tried.
                    utility
                            .showMessageDialog(this,
                                    "This is an H.264 video stream.  Onvifer requires Android 4.1 (Jelly Bean) or above to stream H.264 video for generic RTSP. We are sorry for this limitation.  You may try to add this device as a generic MJPEG stream, or use a JPEG encoded video RTSP URL",
                                    null);

                } else {
                    // Each failing protocol selects the next in the spinner, rereads the form so
                    // testDevice takes it, and retests. RTSP is handled like TCP, and after a UDP
                    // failure only a message is shown.
                    switch (testDevice.transportProtocol) {
                        case HTTP:
                            utility
                                    .showMessageDialog(this,
                                            "Sorry, the preferred RTSP over HTTP streaming failed. Let us try RTSP over TCP.",
                                            null);
                            setTransportProtocolSelection(TransportProtocol.TCP);
                            utility.setProgressStatus(this, progressStatusLayout,
                                    "Testing the video using RTSP over TCP...", true);
                            // Rereading the form depends on setTransportProtocolSelection() having
                            // changed the spinner first.
                            readDeviceInfoFromForm(testDevice);
                            testVideo(testDevice);
                            break;
                        case RTSP:
                        case TCP:
                            utility
                                    .showMessageDialog(this,
                                            "Sorry, the  RTSP over TCP streaming failed. Let us try the last transport protocol: RTP over UDP.",
                                            null);
                            setTransportProtocolSelection(TransportProtocol.UDP);
                            utility.setProgressStatus(this, progressStatusLayout,
                                    "Testing the video using RTSP over UDP...", true);

                            readDeviceInfoFromForm(testDevice);
                            testVideo(testDevice);
                            break;
                        case UDP:
                            utility
                                    .showMessage(this,
                                            "Sorry, video streaming failed. Please make sure that the IP address is correct and you can connect to this device from this phone.");
                            break;
                        default:
                            utility
                                    .showMessage(this,
                                            "Unhandled transport protocol: "
                                                    + testDevice.transportProtocol
                                                    + "  Please report this error");
                            break;
                    }

                }
            }
        } catch (Exception ex) {
            utility.logException(this, "Exception in testVideo():", ex);
        } finally {
            // Runs on every exit, including cancel, errors and each nested retest, clearing the
            // progress status.
            utility.setProgressStatus(this, progressStatusLayout, "", false);

        }

    }

    /**
     * Toggles the copy-from device list, showing "-" while it is open and "+" while it is closed.
     */
    public void textViewCopyFromOnClick(View view){
        LinearLayout linearLayoutDevices = (LinearLayout)findViewById(R.id.linearLayoutDevices) ;
        TextView textViewExpandingSign = (TextView)findViewById(R.id.textViewExpandingSign) ;
        if (linearLayoutDevices.getVisibility() == View.VISIBLE) {
            textViewExpandingSign.setText("+");
            linearLayoutDevices.setVisibility(View.GONE);
        }
        else {
            textViewExpandingSign.setText("-");
            linearLayoutDevices.setVisibility(View.VISIBLE);
        }
    }
}
