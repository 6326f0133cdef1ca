/*
 * Shows several camera streams at once in a grid, and lets the user open one cell full screen to
 * pan and zoom it. The grid size and each cell's stream come from an XML configuration file whose
 * name is kept in shared preferences. onResume reads that file, inflates one cell layout per grid
 * slot, wraps each in a MultiViewCell and starts a stream for every slot that has an address;
 * onPause sets the collected stop flags and empties the list. Tapping a cell saves copies of all
 * cells' layout params and enlarges that cell, and the grid-view menu item puts the saved params
 * back. While a cell and its device are selected, dispatchTouchEvent turns drags and pinches into
 * camera pan and zoom calls through DeviceLookup when PTZ applies, or into margin and translation
 * changes of the cell's display layout otherwise.
 */
package net.solrovan.onvifer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.ONVIF.ver10.schema.PTZConfigurationOptions;
import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class MultiViewActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Cleared on every full-screen cell tap; touch gestures are interpreted only while both this
     * and selectedCell are non-null.
     */
    ONVIFDevice selectedDevice;
    /**
     * Start and end points of a one-finger drag, taken on ACTION_DOWN and ACTION_UP, used only for
     * camera PTZ panning.
     */
    float dragStartX,dragStartY,dragEndX,dragEndY;
    /**
     * Read from configFile in onResume and re-read and rewritten by saveCellConfiguration; its row
     * and column counts size the grid and every cell.
     */
    MultiViewConfiguration configuration;
    MultiViewCell cellState;
    /**
     * Set in onCreateOptionsMenu; setGridViewButtonEnabled does nothing while it is still null.
     */
    Menu optionsMenu;
    /**
     * Loaded once in populateDeviceButtons during onCreate; DeviceLookup.findDevice searches it to
     * turn a cell's stored UID into a DeviceInfo.
     */
    ListDevice deviceList;
    /**
     * Compared in onPause so that utility.onActivityPaused is only reported after more than 10
     * seconds on screen.
     */
    Date resumeTime;
    /**
     * Receives every touch event while a device is selected; its listener is given this activity.
     */
    ScaleGestureDetector scaleDetector;
    // mainStreamControl: set to true when this activity pauses and back to false when it resumes.
    BooleanFlag mainStreamControl = new BooleanFlag(false);
    /**
     * Request code for MultiViewManagetActivity, matched in onActivityResult.
     */
    static int managerRequestCode = 100;
    /**
     * Lets onResume tell a first launch from a return: if the manager came back and no
     * configuration is chosen yet, the activity finishes instead of reopening the manager in a
     * loop.
     */
    boolean returnedFromManage = false;
    // <list activeStreamControls>: This list holds the stop flags of the started streams.
    // All of them are set when this activity pauses, so that those streams stop.
    List<BooleanFlag> activeStreamControls = new ArrayList<BooleanFlag>();
    // <Enum scaleType>: This variable is used to keep track of the stretch button's state,
    // i.e. stretched vs. normal
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    boolean menuCreated = false;
    // <long gestureSuppressUntil>: This variables holds the time to which screen gesture is supressed (ignored)
    long gestureSuppressUntil = Long.MAX_VALUE;
    // <File configFile>: This holds the file information for the current multi-view configuration.
    File configFile = null;
    // <List<LayoutParams> savedLayoutParams>: This variable holds the saved layout params (Grid view) when
    // the user switches to the fullscreen mode.
    List<GridLayout.LayoutParams> savedLayoutParams = new ArrayList<GridLayout.LayoutParams>();
    // <PTZConfigurationOptions ptzOptions>: This holds the options of the pan/tilt/zoom service
    PTZConfigurationOptions ptzOptions = null;
    /**
     * Added to the current time to build the timestamp passed with each zoom and pan call.
     */
    long ptzTimeOffset = Long.MIN_VALUE;
    /**
     * The cell shown full screen, or null in grid view; the zoom buttons, touch handling and
     * zoomLayout act on it.
     */
    MultiViewCell selectedCell = null;
    /**
     * Last first-pointer position, so each ACTION_MOVE yields the delta since the previous event
     * for local panning.
     */
    float lastTouchX = 0;
    float lastTouchY = 0;
    /**
     * Reset to 1 on each ACTION_DOWN and ACTION_POINTER_DOWN; any other value switches touchMode
     * to ZOOM and, with PTZ, is sent as the zoom factor when a finger lifts.
     */
    float zoomScale = 1.0f;
    /**
     * Together with the device's bForcedDigitalPTZ this decides between camera PTZ commands and
     * local layout panning and zooming.
     */
    boolean ptzEnabled = false;
    TouchMode touchMode = TouchMode.NONE;

    /**
     * True from ACTION_DOWN until a second finger lands, a PTZ pan is sent or a move exceeds 5 px;
     * on ACTION_UP it decides whether gesture suppression is extended by 2 seconds or ends at
     * once.
     */
    boolean touchHeld = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_view);
        utility.initActivity(this, getResources().getString(R.string.app_name), OnviferActivity.proVersionKey);
        // The cancel button's listener receives this activity.
        ImageButton imageButtonCancel = (ImageButton) findViewById(R.id.imageButtonCancel);
        imageButtonCancel.setOnClickListener(new CancelClickListener(this));
        // This fills deviceList, which startStream needs when onResume runs afterwards in the
        // lifecycle.
        populateDeviceButtons();
        // Created here, after setContentView, and only fed events from dispatchTouchEvent.
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureListener(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Any exception in this handler is caught and ignored, so a failed relayout leaves the
            // activity running.
            RelativeLayout relativeLayoutRoot = (RelativeLayout) findViewById(R.id.relaviteLayoutRoot);
            relativeLayoutRoot.invalidate();
            // The cell views are collected before removeAllViews detaches them, then handed with
            // the new configuration and the root layout to ConfigurationChangeTask on its own
            // thread.
            List<View> cellViews = new ArrayList<View>();
            // Remove the children of the grid manually and re-do the layout
            GridLayout gl = (GridLayout) findViewById(R.id.gridLayout);
            for (int i = 0; i < gl.getChildCount(); i++) {
                cellViews.add(gl.getChildAt(i));
            }
                gl.removeAllViews();
                gl.requestLayout();
                new Thread(new ConfigurationChangeTask(this,newConfig,gl,cellViews,relativeLayoutRoot)).start();
                // The superclass call comes after the task is started.
                super.onConfigurationChanged(newConfig);
        }catch (Exception e)
        {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_multi_view, menu);
        optionsMenu = menu;
        menuCreated = true;
        // The activity opens in grid view, so going back to the grid is not offered until a cell
        // is tapped.
        setGridViewButtonEnabled(false);
        return true;
    }

    /**
     * Besides enabling the item, this dims its icon (alpha 133 against full 255);
     * onMultiViewCellClick also reads the item's enabled state to tell whether the grid is
     * showing.
     */
    void setGridViewButtonEnabled(boolean _bEnable){
        try {
            if (optionsMenu != null) {
                MenuItem mi = optionsMenu.findItem(R.id.itemGridView);
                if (mi == null)
                    utility.logMessage(this,"Strange!  mi is null in enableGridViewButton()");
                if (_bEnable) {
                    mi.setEnabled(true);
                    mi.getIcon().setAlpha(255);
                } else{
                    mi.setEnabled(false);
                    mi.getIcon().setAlpha(133);
                }
            }
        } catch (Exception e) {
            // Errors, such as a missing menu item, are only logged so menu handling never stops
            // the activity.
            utility.logException(this,"Exception in enableGridViewButton():" ,e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn;
        GridLayout gl = (GridLayout) findViewById(R.id.gridLayout);
        // respond to menu item selection
        switch (item.getItemId()) {
            // Leaving full screen hides the selected cell's action bar, clears the selection and
            // reapplies each saved layout param by child index; this depends on the grid's child
            // order being unchanged since the tap.
            case R.id.itemGridView:
                RelativeLayout rl;
                // hide the actions of the current device
                rl = (RelativeLayout) (selectedCell.layout.findViewById(R.id.relativelayoutAction));
                selectedCell = null;
                rl.setVisibility(RelativeLayout.GONE);

                // Bring back the grid views
                for(int i = 0; i<gl.getChildCount(); i++)
                {
                    try{
                        RelativeLayout rlCell = (RelativeLayout)gl.getChildAt(i);
                        // A failure for one cell, including an index past the end of
                        // savedLayoutParams, is logged and the loop goes on with the others.
                        rlCell.setLayoutParams(savedLayoutParams.get(i));
                    }  catch (Exception e){
                        utility.logException(this,"Exception in setting grid view:",e);
                    }
                    }
                // Disabling the item marks grid view again, which re-arms tap-to-fullscreen.
                item.setEnabled(false);
                item.getIcon().setAlpha(123);
                new GridViewTask(this).start();
                bReturn = true;
                break;
            case R.id.itemManage:
                // The result comes back through onActivityResult, which sets returnedFromManage.
                startActivityForResult(new Intent(this, MultiViewManagetActivity.class), managerRequestCode);
                bReturn = true;
                break;
            case R.id.itemStretch:
                // Change the stretch mode for all ImageViews
                gl.requestLayout();
                // Toggles only between FIT_CENTER and CENTER_CROP; any other scale type is left as
                // is, and the icon shows the mode a further tap would give.
                switch (this.scaleType)
                {
                    case FIT_CENTER:
                        this.scaleType = ImageView.ScaleType.CENTER_CROP;
                        item.setIcon(R.drawable.av_return_from_full_screen);
                        break;
                    case CENTER_CROP:
                        this.scaleType =ImageView.ScaleType.FIT_CENTER;
                        item.setIcon(R.drawable.av_full_screen);
                        break;
                    default:
                        break;
                }
                // refreshView posts the change to the UI thread through RefreshRunnable.
                refreshView();
                bReturn = true;
                break;
            case R.id.itemSnapshot:
                // Snapshots are written to shared external storage, so nothing is tried unless it
                // is mounted.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                {
                    try {
                        // Get all imagViewDevice views
                        List<View> imageViews = utility.findChildViews((ViewGroup)this.findViewById(android.R.id.content), "imagViewDevice");
                        BitmapDrawable bd;
                        Bitmap bm;
                        int iSuccessSnapshot = 0;
                        for(View v : imageViews){
                            // startStream sets each image view's content description to the device
                            // name, which saveSnapshot uses as the file name; views without one
                            // are skipped.
                            if (v.getContentDescription().equals(""))
                                continue;
                            // Only views holding a bitmap drawable can be saved; others are passed
                            // over and count as failures in the message below.
                            bd = (BitmapDrawable)((ImageView)v).getDrawable();
                            if (bd == null)
                                continue;
                            bm = bd.getBitmap();
                            if (bm == null)
                                continue;
                            saveSnapshot(bm, v.getContentDescription());
                            iSuccessSnapshot++;
                        }
                        // For example with 4 matched views and 3 bitmaps, the message reports 3
                        // snapshots and adds the H.264 limitation note; when all succeed only the
                        // count is shown.
                        if (imageViews.size() > iSuccessSnapshot)
                        utility.showMessage(this, String.valueOf(iSuccessSnapshot) + " new snapshots have been saved to album Onvifer. You may view them in Gallery. Onvifer is unable to create snapshots for devices with H.264 streams in multi-view. Sorry for this limitation.");
                        else
                        {
                            utility.showMessage(this, String.valueOf(iSuccessSnapshot) + " new snapshots have been saved to album Onvifer. You may view them in Gallery.");
                        }
                    }catch (Exception e)
                    {
                        // Any failure while iterating ends the loop and shows one error message;
                        // snapshots saved before it stay on disk.
                        utility.showMessage(this, "Saving a snapshot failed. Your report of this error will be appreciated.");
                    }
                } else
                    utility.showMessage(this, "No writable SD card is present. Please insert one.");
                bReturn = true;
                break;
                    default:
                bReturn = super.onOptionsItemSelected(item);
                break;
        }
        return bReturn;
    }

    /**
     * Safe to call from worker threads because the work runs in RefreshRunnable on the UI thread.
     */
    public void refreshView() {
        runOnUiThread(new RefreshRunnable(this));
    }



    /**
     * Builds the file name from the device name with slashes and backslashes replaced by dashes,
     * so a name such as "Gate/North" cannot create subfolders, then appends a timestamp and
     * ".jpg".
     */
    private void saveSnapshot(Bitmap bm, CharSequence csName)
    {
         if (bm != null)
        {
            String sFileName ,sTimeStamp;
            sFileName = csName.toString();
            sFileName =sFileName.replace("/","-");
            sFileName =sFileName.replace("\\","-");
            File fRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File fDir  = new File(fRoot, "Onvifer");
            // The mkdirs result is not checked; an existing folder is fine, and a failure surfaces
            // when the stream opens.
            fDir.mkdirs();
            // Second-level timestamps keep repeated snapshots of one device from overwriting each
            // other unless taken within the same second.
            sTimeStamp = new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(new Date());
            File fileImage = new File(fDir,  sFileName + " " + sTimeStamp + ".jpg");
            // The try-with-resources block closes the stream even when compression fails; quality
            // 100 is the highest JPEG setting.
            try (FileOutputStream fileOutputStream = new FileOutputStream(fileImage)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                // Tell the media scanner about the new file so that it is immediately available to the user.
                MediaScannerConnection.scanFile(this, new String[]{fileImage.toString()}, null, null);
            } catch (Exception e) {
                // Errors here are reported per image, and the caller still counts the snapshot as
                // saved.
                utility.showMessage(this, "Saving the snapshot failed.  Your report of this eror will be appreciated." );
            }
        }    else
             utility.showMessage(this, "Sorry, snapshot failed." );
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    protected void onResume() {

        // Streams are rebuilt below on every resume, since onPause stopped them all.
        mainStreamControl.value = false;
        // Keeps the display awake while streams play; the flag stays on the window.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resumeTime = new Date();

        SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // An empty name means no configuration has been chosen: the manager is opened on first
        // entry, or the activity finishes if the manager already returned without one.
        String sCurrentFileName = prefs.getString("CurrentMultiView", "");
        if (sCurrentFileName.equals(""))
            if (returnedFromManage)
                finish();
            else
                startActivityForResult(new Intent(this,MultiViewManagetActivity.class), managerRequestCode);
        else
        {
            try {

                // Configuration files live in a private app directory named by a string resource.
                File configurationDir = this.getDir(getString(R.string.multi_view_configurations_dir), Context.MODE_PRIVATE);
                configFile = new File(configurationDir, sCurrentFileName);
                if (configFile.exists()) {
                    Serializer serializer = new Persister();
                    try {
                        // If parsing fails the file is deleted and configuration keeps whatever
                        // value it had before, so the grid is only rebuilt when it is non-null.
                        configuration = serializer.read(MultiViewConfiguration.class, configFile);
                    } catch (Exception e) {
                        utility.showMessage(this, "Sorry, an error occurred. Your report of this error will be greatly appreciated. ");
                        utility.logMessage(this, "Error in reading a multi-view configuration file: " + e.getMessage());
                        configFile.delete();
                    }
                    if (configuration != null) {
                        GridLayout gl = (GridLayout) findViewById(R.id.gridLayout);
                        // The grid is cleared and rebuilt from scratch each time, so cells from an
                        // earlier resume do not pile up.
                        gl.removeAllViews();
                        gl.setRowCount(configuration.iRowCount);
                        gl.setColumnCount(configuration.iColumnCount);
                        gl.setOrientation(GridLayout.HORIZONTAL);
                        // One cell per slot in row-major order; a 2 x 3 grid gives indices 0 to 5.
                        // listStreamInfo must hold at least rows times columns entries, else get
                        // throws and the outer catch shows an error.
                        for (int i = 0; i < configuration.iColumnCount * configuration.iRowCount; i++) {
                            LayoutInflater.from(this).inflate(R.layout.image_view_multi_view, gl);
                            // inflate with a root attaches the new layout to the grid, so the new
                            // cell is always the last child.
                            RelativeLayout rl = (RelativeLayout) gl.getChildAt(gl.getChildCount() - 1);
                            // hide the actions of the cell
                            rl.findViewById(R.id.relativelayoutAction).setVisibility(RelativeLayout.GONE);
                            // The cell index kept in MultiViewCell is later used to pick the
                            // full-screen cell and to write its entry back in
                            // saveCellConfiguration.
                            MultiViewCell mvc = new MultiViewCell(this, new BooleanFlag(false), rl, configuration.listStreamInfo.get(i), i);
                            rl.setTag(mvc);
                            // The literal string "null" marks an empty slot that shows a hint
                            // instead of a stream.
                            if (!configuration.listStreamInfo.get(i).sAddress.equals("null")) {
                                utility.showViewMessage(this, rl, "", false);

                                activeStreamControls.add(mvc.stopFlag);
                                startStream(mvc);
                            } else {
                                utility.showViewMessage(this, rl, "Hold to select a device", false);
                            }
                            // Long-pressing a cell lets the user assign a device to it through
                            // CellLongClickListener.
                            rl.setOnLongClickListener(new CellLongClickListener(this, mvc));
                        }
                    }

                } else {
                    // A name pointing to a missing file is dropped from preferences so the next
                    // resume takes the empty-name path.
                    prefs.edit().remove("CurrentMultiView").commit();
                    startActivityForResult(new Intent(this, MultiViewManagetActivity.class), managerRequestCode);
                }
            } catch (Exception e) {
                utility.showMessage(this, "Sorry, an error occurred. Your repport of this error will be greatly appreciated. ");
                utility.logMessage(this, "Error in MultiViewActivity: " + e.getMessage());
            }
        }

        utility.onActivityResumed(this);
        // The grid layout is rebuilt here, so the grid-view item is disabled again even if onPause
        // had enabled it.
        setGridViewButtonEnabled(false);
        // ResumeTask runs on its own thread.
        new Thread(new ResumeTask(this)).start();
        super.onResume();

    }

    public void onMultiViewCellClick(View v) {
        GridLayout gl = (GridLayout) findViewById(R.id.gridLayout);
        try {

            // Full-screen view on tap is limited to the pro version; others only get a hint.
            if (utility.isProVersion(this, OnviferActivity.proVersionKey))
            {
                // Acts only in grid view, which is when the grid-view item is disabled.
                if (!optionsMenu.findItem(R.id.itemGridView).isEnabled()) {
                    selectedCell = (MultiViewCell) ((RelativeLayout) v).getTag();
                    // Empty slots cannot be opened full screen.
                    if (selectedCell.streamInfo.sAddress.equals("null"))
                        return;
                    selectedDevice = null;
                    // Touch gestures are held back for the first 3 seconds after opening a cell.
                    this.gestureSuppressUntil = new Date().getTime() + 3000;
                    setGridViewButtonEnabled(true);
                    savedLayoutParams.clear();
                    for (int i = 0; i < gl.getChildCount(); i++) {
                        RelativeLayout rl = (RelativeLayout) gl.getChildAt(i);
                        ViewGroup.LayoutParams lp = rl.getLayoutParams();
                        // A copy is saved because lp is the live object that is changed in place
                        // below and must be restored later by the grid-view item.
                        savedLayoutParams.add(new GridLayout.LayoutParams(lp));
                        try {
                            // The chosen cell fills the grid and every other cell shrinks to 0 x
                            // 0, keeping all views attached so savedLayoutParams indices still
                            // match.
                            if (i == selectedCell.index) {
                                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            } else {
                                lp.width = 0;
                                lp.height = 0;
                            }
                            rl.setLayoutParams(lp);
                        } catch (Exception e) {
                            utility.showMessage(this, e.getMessage() + e.getStackTrace());
                        }
                    }


                    // CellClickTask runs on its own thread.
                    new Thread(new CellClickTask(this)).start();
                }
            } else
            {
                utility.showMessage(this,"Hold this cell to select a device.  Tap-to-fullscreen is available for the Pro version ");
            }
        }catch (Exception e)
        {
            utility.logException(this,"Exception in onMultiViewCellClick():",e);
        }
    }
    /**
     * Zooms out by a factor of 0.8: a camera zoom when PTZ is enabled and the device is not forced
     * to digital PTZ, otherwise a local zoomLayout; gestures are then suppressed for 2 seconds
     * either way.
     */
    public void onBbuttonZoomOutClick(View v){
        DeviceInfo di = DeviceLookup.findDevice(this.deviceList, selectedCell.streamInfo.sUID);
        if (this.ptzEnabled && !di.bForcedDigitalPTZ)
        {
            DeviceLookup.zoom(this,this.selectedDevice,DeviceLookup.findProfileToken(selectedCell.streamInfo.sProfileToken,this.selectedDevice.listProfiles),0.8f, new Date(new Date().getTime() + this.ptzTimeOffset),this.ptzOptions);
        }else{
            zoomLayout(0.8f);
        }
        this.gestureSuppressUntil = System.currentTimeMillis() + 2000;
   }
    /**
     * Mirror of the zoom-out button with a factor of 1.2, taking the same camera or local path.
     */
    public void onBbuttonZoomInClick(View v){
        DeviceInfo di = DeviceLookup.findDevice(this.deviceList, selectedCell.streamInfo.sUID);
        if (this.ptzEnabled && !di.bForcedDigitalPTZ) {
            DeviceLookup.zoom(this, this.selectedDevice, DeviceLookup.findProfileToken(selectedCell.streamInfo.sProfileToken, this.selectedDevice.listProfiles), 1.2f, new Date(new Date().getTime() + this.ptzTimeOffset), this.ptzOptions);
        } else {
            zoomLayout(1.2f);
        }
        this.gestureSuppressUntil = System.currentTimeMillis() + 2000;
    }

    @Override
    protected void onPause() {
        // Setting each stop flag tells its stream to end; the list is emptied so onResume can
        // start a fresh set.
        Iterator<BooleanFlag> iterator = activeStreamControls.iterator();

        while (iterator.hasNext()) {
            iterator.next().value = true;
        }
        activeStreamControls.clear();
        // Brief visits of 10 seconds or less are not reported to utility.onActivityPaused.
        if (new Date().getTime() - resumeTime.getTime() > 10000)
            utility.onActivityPaused(this);
        setGridViewButtonEnabled(true);
        mainStreamControl.value = true;
        super.onPause();
    }

    /**
     * Starts playback for one cell according to the device type; every error is caught and shown,
     * so one failing cell does not stop the others.
     */
    void startStream(MultiViewCell mvc)
    {
        try
        {
        ImageView iv = (ImageView) utility.findChildById((RelativeLayout) mvc.layout.findViewById(R.id.relativelayoutDisplay), R.id.imageView);
        DeviceInfo di = DeviceLookup.findDevice(deviceList, mvc.streamInfo.sUID);
        // A device removed since the configuration was saved yields a message and no stream, and
        // its stop flag is not added to the list.
        if (di == null) {
            utility.showMessage(this, "This device is no longer available.  Please select another device.");
            return;
        }
        iv.setContentDescription(di.sName);
        activeStreamControls.add(mvc.stopFlag);
        // Each cell is sized from the screen, not the grid view; for example a 1080 x 1920 screen
        // in a 2 x 2 grid gives 540 x 960.
        int iCell_W = this.getResources().getDisplayMetrics().widthPixels / configuration.iColumnCount;
        int iCell_H = this.getResources().getDisplayMetrics().heightPixels / configuration.iRowCount;
        // A missing transport protocol defaults to HTTP, and this is written into the DeviceInfo
        // from deviceList itself.
        if (di.transportProtocol == null)
            di.transportProtocol = TransportProtocol.HTTP;
        switch (di.deviceType)
        {
            // ONVIF cells use the stream URL and credentials stored in the cell's own stream info
            // and the device's RTSP port override.
            case ONVIF:
                mvc.streamer = new RtspStreamer(this, mvc.streamInfo.sStreamURL, mvc.streamInfo.sUserName, mvc.streamInfo.sPassword, di.transportProtocol.toString(), iv, mvc.layout,
                        mvc.stopFlag, new BooleanFlag(false), new BooleanFlag(false), new BooleanFlag(true), iCell_W, iCell_H);
                mvc.streamer.overwritePort = di.iONVIF_RTSP_OverwritePort;
                // The streamer needs the surface of the cell's SurfaceViewSolrovan; without a
                // holder the cell shows an error instead of starting.
                if (((SurfaceViewSolrovan) mvc.layout.findViewById(R.id.surfaceViewSolrovan)).getHolder() != null)
                {
                    mvc.streamer.setSurface(((SurfaceViewSolrovan) mvc.layout.findViewById(R.id.surfaceViewSolrovan)).getHolder().getSurface());
                    // The streamer runs on its own thread, and OnvifStreamWatcher is started
                    // alongside it with the cell.
                    new Thread(mvc.streamer).start();
                    new OnvifStreamWatcher(this, mvc).start();
                }
                else
                    utility.showViewMessage(this,mvc.layout,"Unable to initialize the view for this device.  Please report this error.",true);
                break;
            // MJPEG decoding runs in MjpegStreamTask; the cell shows a connecting message until
            // that task changes it.
            case MJPEG:
                utility.showViewMessage(this, mvc.layout, "Connecting MJPEG stream...",true);
                MjpegStreamTask mjpegStreamTask = new MjpegStreamTask(this, mvc, iv);
                mjpegStreamTask.start();
                break;
            case RTSP:
                // Plain RTSP cells use the device's own address and credentials instead of the
                // cell's stream info.
                mvc.streamer = new RtspStreamer(this, di.sAddress, di.sUserName, di.sPassword, di.transportProtocol.toString(), iv, mvc.layout,
                        mvc.stopFlag, new BooleanFlag(false), new BooleanFlag(false), new BooleanFlag(true), iCell_W, iCell_H);

                if (((SurfaceViewSolrovan) mvc.layout.findViewById(R.id.surfaceViewSolrovan)).getHolder() != null)
                {
                    mvc.streamer.setSurface(((SurfaceViewSolrovan) mvc.layout.findViewById(R.id.surfaceViewSolrovan)).getHolder().getSurface());
                    new Thread(mvc.streamer).start();
                    // RtspStreamWatcher is started with the cell alongside the streamer thread.
                    new RtspStreamWatcher(this, mvc).start();
                }
                else
                    utility.showViewMessage(this, mvc.layout,"Unable to initialize the view for this device.  Please report this error.", true);
                break;
            default:
                // Unknown device types end up in the catch below and are reported as a streaming
                // error.
                throw new Exception("Unhandled DeviceTyep: " + di.deviceType);
        }

        }
        catch (Exception e) {
            String sError = "The following error occurred during streaming: " + e.getMessage();
            utility.showMessage(this, sError);
            utility.logMessage(this, sError);
        }
    }

    /**
     * Loads the saved devices into deviceList and adds one button per device, each with a
     * DeviceSelectListener for that device; the container starts invisible.
     */
    private void populateDeviceButtons() {
        try {
            // Iterate through the devices, create buttons for them
            LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutDevices);
            ll.removeAllViews();
            deviceList = DeviceLookup.loadDevices(this);
            // With no devices only a message is shown; the loop then adds no buttons and the
            // container is still hidden.
            if (deviceList.listDevices.size() == 0)
            {
                utility.showMessage(this,"Please add at least 2 devices before using multi-view.");
            }
           Button b;
            for (int iCount = 0; iCount<deviceList.listDevices.size();iCount++) {
                DeviceInfo di;
                di = deviceList.listDevices.get(iCount);
                b = new Button(this);
                b.setText(di.sName);
                b.setOnClickListener(new DeviceSelectListener(this,di));
                ll.addView(b);
                }
         findViewById(R.id.linearLayoutDevicesContainer).setVisibility(View.INVISIBLE);
        }
        catch (Exception e) {

            // A load failure leaves deviceList as it was, which startStream then relies on.
            utility.showMessage(this, "Sorry, an error occurred. Your repport of this error will be greatly appreciated. ");
            utility.logMessage(this, "Error in populateConfigurationList: " + e.getMessage());
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
       // Each time the window gains focus, every cell is resized to an equal share of the grid,
       // e.g. a 1000 x 800 grid with 2 rows and 3 columns gives 333 x 400 per cell, using integer
       // division.
       if (hasFocus)
        {
            if (configuration != null)
            {
                GridLayout gl = (GridLayout) findViewById(R.id.gridLayout);
                for(int i = 0; i<gl.getChildCount(); i++)
                {
                    RelativeLayout rl = (RelativeLayout)gl.getChildAt(i);
                    GridLayout.LayoutParams lpRl;
                    lpRl = (GridLayout.LayoutParams)rl.getLayoutParams();
                    lpRl.width = gl.getWidth() / configuration.iColumnCount;
                    lpRl.height = gl.getHeight() / configuration.iRowCount;
                    rl.setLayoutParams(lpRl);
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent)
    {
        // Only the fact of returning is recorded; onResume reads the chosen configuration from
        // preferences itself.
        if (requestCode == managerRequestCode)
            // Remember that the user has come back from MultiViewManagetActivity
            returnedFromManage = true;
    }
    /**
     * Re-reads the file first so only this cell's entry changes, replaces the entry at the cell's
     * index, writes the file back and keeps the re-read object as the current configuration.
     */
    void saveCellConfiguration(MultiViewCell mvc) {
        // mvc: This is the cell to be updated to file

        Serializer serializer = new Persister();
        try {
            // An unreadable or missing file ends up in the catch, and nothing is written.
            configuration = serializer.read(MultiViewConfiguration.class, configFile);
            configuration.listStreamInfo.set(mvc.index, mvc.streamInfo);
            serializer.write(configuration, this.configFile);
        } catch (Exception e) {
            utility.showMessage(this, "Sorry, an error occurred in saving the configuration. Your repport of this error will be greatly appreciated. ");
            utility.logException(this, "Error in reading a multi-view configuration file: ",e);
        }
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Gestures are interpreted only in full-screen mode with a selected device; the event
        // always reaches the views through the superclass call at the end.
        if (this.selectedCell != null) {
            if (this.selectedDevice != null)
            {
                // The first switch uses the masked action so second-finger events are told apart
                // from the first finger's.
                DeviceInfo di = DeviceLookup.findDevice(deviceList, selectedCell.streamInfo.sUID);
                switch (ev.getActionMasked()) {
                    // A first finger starts a drag and holds gesture suppression for 4 seconds.
                    case MotionEvent.ACTION_DOWN:
                        zoomScale = 1.0f;
                        touchMode = TouchMode.DRAG;
                        this.gestureSuppressUntil = System.currentTimeMillis() + 4000;
                        touchHeld = true;
                        break;
                    // Lifting after a hold extends suppression by 2 seconds; if the hold was
                    // cancelled, suppression ends at once.
                    case MotionEvent.ACTION_UP:
                        if (touchHeld)
                        {
                            this.gestureSuppressUntil = System.currentTimeMillis() + 2000;
                        }
                        else
                            this.gestureSuppressUntil = System.currentTimeMillis();
                        break;
                    // A second finger cancels the drag and ends suppression so the pinch is
                    // handled as zoom.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        zoomScale = 1.0f;
                        touchMode = TouchMode.NONE;
                        this.gestureSuppressUntil = System.currentTimeMillis();
                        touchHeld = false;
                        break;
                    // When a finger of a pinch lifts, the accumulated zoomScale is sent once as a
                    // camera zoom, if PTZ applies and the scale changed.
                    case MotionEvent.ACTION_POINTER_UP:
                        this.gestureSuppressUntil = System.currentTimeMillis();
                        touchHeld = false;
                        if (this.ptzEnabled && !di.bForcedDigitalPTZ && this.zoomScale != 1.0f)
                            DeviceLookup.zoom(this, this.selectedDevice, DeviceLookup.findProfileToken(selectedCell.streamInfo.sProfileToken, this.selectedDevice.listProfiles), this.zoomScale, new Date(new Date().getTime() + this.ptzTimeOffset), this.ptzOptions);
                        touchMode = TouchMode.NONE;
                        break;
                    default:
                        break;
                }
                // The scale detector sees the event after the state above is reset, so a pinch in
                // progress can move zoomScale away from 1.
                scaleDetector.onTouchEvent(ev);
                // Any zoom change switches to ZOOM mode, which skips all drag handling below.
                if (this.zoomScale != 1.0f)
                    this.touchMode = TouchMode.ZOOM;

               switch (this.touchMode) {
                   case DRAG:
                       if (this.ptzEnabled && !di.bForcedDigitalPTZ) {
                           // Camera panning uses only the press and release points; intermediate
                           // moves are ignored.
                           switch (ev.getAction()) {
                               case MotionEvent.ACTION_DOWN:
                                   dragStartX = ev.getX();
                                   dragStartY = ev.getY();
                                   break;
                               case MotionEvent.ACTION_MOVE:
                                   break;
                               case MotionEvent.ACTION_UP:
                                   dragEndX = ev.getX();
                                   dragEndY = ev.getY();
                                   float fDragX = dragEndX - dragStartX; //horizontal movement
                                   float fDragY = dragEndY - dragStartY;  //vertical movement
                                   float fPanX;
                                   float fPanY;
                                   if (this.selectedCell.streamer !=null)
                                   {
                                       //When the view gets rotated, the x & y for dragging need to be adjusted
                                       float fAngle =  (float) (this.selectedCell.streamer.getRotationDegrees() * Math.PI / 180);
                                        // At 0 degrees the deltas pass through unchanged. At 90
                                        // degrees cos is 0 and sin is 1, so X takes the Y delta
                                        // and Y the negated X delta.
                                        fPanX = (float) (fDragX * Math.cos(fAngle) + fDragY * Math.sin(fAngle));
                                        fPanY = (float) (-fDragX * Math.sin(fAngle) + fDragY * Math.cos(fAngle));
                                   } else {
                                       fPanX = fDragX;
                                       fPanY = fDragY;
                                   }

                                   // Drags of 3 px or less are dropped. Pan values are fractions
                                   // of the root view, e.g. 200 px right on a 1000 px wide root
                                   // sends -0.2 horizontally.
                                   if (Math.sqrt(fPanX * fPanX + fPanY * fPanY) > 3)    {
                                       DeviceLookup.pan(this, this.selectedDevice, DeviceLookup.findProfileToken(selectedCell.streamInfo.sProfileToken, this.selectedDevice.listProfiles), -fPanX/findViewById(R.id.relaviteLayoutRoot).getWidth(), fPanY/findViewById(R.id.relaviteLayoutRoot).getHeight(), new Date(new Date().getTime() + this.ptzTimeOffset),this.ptzOptions);
                                       this.gestureSuppressUntil = System.currentTimeMillis();
                                       touchHeld = false;
                                   }
                                   break;
                               default:
                                   break;
                           }
                           break;
                       }
                       // Reached only when camera PTZ does not apply, because the PTZ branch
                       // breaks out first; here the display layout is moved locally.
                       switch (ev.getAction()) {
                           case MotionEvent.ACTION_DOWN:
                               lastTouchX = ev.getX(0);
                               lastTouchY = ev.getY(0);
                               break;
                           case MotionEvent.ACTION_UP:
                               lastTouchX = ev.getX(0);
                               lastTouchY = ev.getY(0);
                               break;
                           case MotionEvent.ACTION_MOVE:
                               float deltaX = ev.getX(0) - lastTouchX;
                               lastTouchX = ev.getX(0);
                               float deltaY = ev.getY(0) - lastTouchY;
                               lastTouchY = ev.getY(0);
                               // Local panning is limited to the pro version and API level 11 or
                               // higher, where view translation exists.
                               if (utility.isProVersion(this,OnviferActivity.proVersionKey))
                                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                       panLayout(deltaX,deltaY,1f);
                                   }
                               // Movement over 5 px by the sum of both axes, e.g. 3 + 3 = 6, ends
                               // suppression and cancels the hold.
                               if (Math.abs(deltaX) + Math.abs(deltaY) > 5) {
                                   this.gestureSuppressUntil = System.currentTimeMillis();
                                   touchHeld = false;
                               }
                               break;
                       }
                       break;
               }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Shifts the cell's display by the deltas, optionally scaling translation and margins by
     * zoomChange, and clamps translation so no gap opens at the edges; callers pass 1, which
     * leaves the margins unchanged.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void panLayout(float deltaX, float deltaY, float zoomChange) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RelativeLayout rl = (RelativeLayout) selectedCell.layout.findViewById(R.id.relativelayoutDisplay);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();

            float fTranslateX = rl.getTranslationX()+deltaX;
            fTranslateX = fTranslateX * zoomChange;
            float fTranslateY = rl.getTranslationY()+deltaY;
            fTranslateY = fTranslateY*zoomChange;
            // Margins grow negative as the display gets larger than its cell; with zoomChange 1
            // these are 0.
            int iMarginHorizontal = (int)(rl.getWidth()*(zoomChange - 1f))/2;
            int iMarginVertical = (int)(rl.getHeight()*(zoomChange-1f))/2;
            int leftTemp = lp.leftMargin-iMarginHorizontal; //movement
            int topTemp = lp.topMargin - iMarginVertical;
            int rightTemp =  lp.rightMargin-iMarginHorizontal; //movement
            int bottomTemp = lp.bottomMargin - iMarginVertical;
            // When the display is not larger than the cell on an axis, panning is refused.
            if (leftTemp + rightTemp > 0 || topTemp + bottomTemp > 0)
                return;
            // Translation is clamped by the overhang. With left and right margins of -100 each,
            // the display is 200 px wider than its cell and translation stays within -100 to 100.
            if (leftTemp + fTranslateX > 0)
                fTranslateX = -leftTemp;
            if (rightTemp - fTranslateX > 0)
                fTranslateX = rightTemp;
            if (topTemp + fTranslateY > 0)
                fTranslateY = -topTemp;
            if (bottomTemp - fTranslateY > 0)
                fTranslateY = bottomTemp;
            lp.setMargins(leftTemp,topTemp,rightTemp,bottomTemp);
            rl.setTranslationX(fTranslateX);
            rl.setTranslationY(fTranslateY);
            rl.requestLayout();
            // The current stretch mode is reapplied to the image after the layout change.
            ImageView imageView = (ImageView) rl.findViewById(R.id.imageView);
            imageView.setScaleType(this.scaleType);
        }

    }
    /**
     * Scales the full-screen cell's display by changing its margins and translation; it does
     * nothing without a selected cell, outside the pro version or below API level 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void zoomLayout(float scale){
        if (selectedCell != null)
        {
            if (utility.isProVersion(this,OnviferActivity.proVersionKey))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    RelativeLayout rl = (RelativeLayout) selectedCell.layout.findViewById(R.id.relativelayoutDisplay);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (rl.getLayoutParams());
                    // Zooming out stops once every margin is already more than 10 px, so the
                    // display cannot keep shrinking inside its cell.
                    if (lp.leftMargin > 10 && lp.topMargin > 10 && lp.rightMargin > 10 && lp.bottomMargin > 10 && scale < 1)
                        return;
                    // This uses the same margin arithmetic as panLayout. scale 0.8 on a 500 px wide
                    // display gives (int)(500*-0.2)/2 = -50, so each margin grows by 50 and the
                    // display narrows by 100 px.
                    int iMarginHorizontal = (int)(rl.getWidth()*(scale - 1f))/2;
                    int iMarginVertical = (int)(rl.getHeight()*(scale-1f))/2;
                    lp.setMargins(lp.leftMargin - iMarginHorizontal,lp.topMargin-iMarginVertical,lp.rightMargin-iMarginHorizontal,lp.bottomMargin-iMarginVertical);
                    // Translation is scaled by the same factor so the visible center stays about
                    // where it was.
                    rl.setTranslationX(rl.getTranslationX() * scale);
                    rl.setTranslationY(rl.getTranslationY() * scale);
                    rl.requestLayout();

                    // The current stretch mode is reapplied to the image after each change.
                    ImageView imageView = (ImageView) rl.findViewById(R.id.imageView);
                    imageView.setScaleType(this.scaleType);

                }
            }
        }
    }

}
