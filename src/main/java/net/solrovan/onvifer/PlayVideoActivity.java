/*
 * Shows one camera's live stream full screen, lets the user steer or digitally zoom it, and
 * records it to an MP4 file. onCreate takes the device id from the "param" extra, resolves its
 * DeviceInfo from the stored device list, and calls initialize, which starts a runnable chosen by
 * device type. Later resumes call playVideo, which builds an RtspStreamer or MjpegPlayer that
 * shares this activity's BooleanFlag objects, so setting a flag's value here steers the streaming
 * threads. Touch gestures, arrow buttons and menu items either send PTZ commands to the device or
 * move and resize the display layout. Many handlers write overlayHideTime, and recording ends in
 * finishRecording, which turns the temporary chunk files into MP4 boxes.
 */
package net.solrovan.onvifer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.SnapshotInfo;
import net.solrovan.android.ONVIF.StreamInfo;
import net.solrovan.android.ONVIF.ver10.schema.PTZConfigurationOptions;
import net.solrovan.android.ONVIF.ver10.schema.PTZPreset;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;

public class PlayVideoActivity extends android.support.v7.app.AppCompatActivity
    implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

  /**
   * Frame source that is currently shown: mediaStreamer in ONVIF JPEG mode or the MJPEG player. It
   * is read for resolution, frame rate, data rate and rotation, and it stays null until a stream
   * has started.
   */
  public net.solrovan.android.ONVIF.FrameSource videoSource;
  android.support.v7.app.ActionBar actionBar;
  /**
   * onvifPort keeps "TBD" until the video information item is used on an ONVIF device. recordError
   * is cleared by playOnvifVideo and checked by showRecordingStatus to decide whether the record
   * button may appear.
   */
  String deviceId, onvifPort = "TBD", recordError;
  SurfaceViewSolrovan surfaceView;
  ONVIFDevice onvifDevice;
  ListDevice deviceList;
  DeviceInfo deviceInfo;
  Profile mediaProfile;
  PTZConfigurationOptions ptzOptions;
  /**
   * False until the first onResume, which lets onResume skip playVideo the first time because
   * onCreate has already started the stream.
   */
  boolean hasResumed = false;
  TextView recordingStatus;
  /**
   * Only FIT_CENTER and CENTER_CROP are toggled by the stretch item. onCreate overwrites this
   * default with the stored preference ordinal.
   */
  ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
  /**
   * Milliseconds the overlay stays after a touch. Menu and preset actions double it to 6000 ms.
   */
  long overlayDelay = 3000;
  /**
   * Absolute System.currentTimeMillis time written by the handlers: "now" hides the overlay at
   * once, and now + overlayDelay keeps it. The initial Long.MAX_VALUE is a time no clock reading
   * reaches.
   */
  long overlayHideTime = Long.MAX_VALUE;
  /**
   * Grows by 90 on each rotate tap and never wraps. Four taps give 360, which View.setRotation
   * treats as upright again.
   */
  float rotationDegrees = 0;
  Menu optionsMenu;
  StreamInfo streamInfo, h264StreamInfo;
  /**
   * mediaStreamer drives playback. recordingStreamer is either that same object or a second
   * streamer opened on the H.264 URL only for recording.
   */
  net.solrovan.android.ONVIF.RtspStreamer mediaStreamer, recordingStreamer;
  /**
   * These flags are passed to the streamer constructors, so they share one object and writes to
   * .value are seen by the streaming threads. pauseFlag is set in onPause and cleared in onResume.
   */
  BooleanFlag pauseFlag = new BooleanFlag(false);
  BooleanFlag decodeFlag = new BooleanFlag(false);
  /**
   * Handed to the recording streamer as recordingSwitch. Clearing it is how a tap on the record
   * button stops a recording.
   */
  BooleanFlag recordFlag = new BooleanFlag(false);
  boolean recordingStarted = false, recordingStatusShown;
  /**
   * True means paused. The Play/Pause item sets it to true together with mediaPlayer.pause() and
   * clears it with start().
   */
  BooleanFlag playFlag = new BooleanFlag(false);
  BooleanFlag muteFlag = new BooleanFlag(false);
  /**
   * Volumes restored when unmuting, because muting sets both channels to 0.
   */
  float volumeLeft = 1.0f, volumeRight = 1.0f;
  boolean orientationLocked = false;
  MediaPlayer mediaPlayer;
  String
      emptyLabel = "",
      naLabel= "N/A",
      tbdLabel = "TBD";

  ViewGroup progressStatus; //Using this to handle showing the status of video
  ScaleGestureDetector scaleDetector;
  /**
   * Added to the current time to form the timestamp passed with every PTZ zoom and pan request.
   */
  long timeOffset = Long.MIN_VALUE;
  /**
   * touchDown/touchUp give the start and end of a PTZ swipe. lastTouchX/lastTouchY hold the
   * previous pointer position so digital panning moves by the delta between events.
   */
  float touchDownX, touchDownY, touchUpX, touchUpY,
      lastTouchX = 0, lastTouchY = 0;
  /**
   * Reset to 1 on every first and second finger down. After the scale detector has seen an event,
   * any other value marks a pinch, and onTouchEvent switches to ZOOM mode.
   */
  float pinchScale = 1;
  /**
   * When true, and the device is not forced to digital PTZ, gestures and arrow buttons send PTZ
   * commands to the camera instead of moving the display layout.
   */
  boolean ptzSupported = false;
  /** Indicates the touch mode, i.e. drag, zoom, or none **/
  TouchMode touchMode = TouchMode.NONE;
  /**
   * Decides on ACTION_UP whether the overlay stays for overlayDelay or hides at once. A second
   * finger or a large enough movement clears it.
   */
  boolean isDragging = false;
  boolean snapshotPending = false;
  boolean isClosing = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // A layout inflation failure is only logged, so the findViewById calls below can fail and land
    // in the outer catch.
    try {

      setContentView(R.layout.playvideo);
    } catch (Exception ex) {
      Log.d("setContentView", ex.getMessage());

    }
    utility.init();
    utility.log("Video play has started.");
    try {

      actionBar = getSupportActionBar();
      actionBar.show();
      // The record button starts hidden. Only showRecordingStatus makes it visible, and that same
      // call caches the recordingStatus view that recording needs.
      findViewById(R.id.buttonRecord).setVisibility(View.GONE);
      findViewById(R.id.buttonZoomOut).setOnClickListener(
          new ZoomOutClickListener(this)
      );
      findViewById(R.id.buttonZoomIn).setOnClickListener(
          new ZoomInClickListener(this)
      );

      progressStatus = (ViewGroup) findViewById(R.id.linearLayoutProgressStatus);
      // Progress marker that goes into the log message if the inner block throws. For example, 6
      // means findDevice never returned.
      int iDebug = 0;
      try {
        Bundle bundle;
        bundle = getIntent().getExtras();
        // param is a comma-separated list of which only the first trimmed field is used. "cam1, x"
        // yields deviceId "cam1", and the bare id passed by the mode-switch items yields itself.
        String sParam = bundle.getString("param");


        iDebug = 1;
        String[] aFields = sParam.split(",");
        iDebug = 2;

        deviceId = aFields[0].trim();

        iDebug = 5;
        deviceList = net.solrovan.android.ONVIF.DeviceLookup.loadDeviceList(this);
        iDebug = 6;
        deviceInfo = net.solrovan.android.ONVIF.DeviceLookup.findDevice(deviceList, deviceId);
        iDebug = 7;
        // Runs before the null check because applyOrientation itself skips a null deviceInfo.
        applyOrientation();

        if (deviceInfo != null) {
          utility.log("Orientation: " + deviceInfo.orientation);
          // The protocol is defaulted only when none is stored: HTTP, or UDP when the "H.264
          // Streaming Mode" preference under deviceId is true. A protocol already on the
          // DeviceInfo is left as it is.
          if (deviceInfo.transportProtocol == null) {
            deviceInfo.transportProtocol = TransportProtocol.HTTP;
            SharedPreferences sharedPreferences = getSharedPreferences(
                "H.264 Streaming Mode", Context.MODE_PRIVATE
            );
            if (sharedPreferences.getBoolean(
                deviceId, false)) {
              deviceInfo.transportProtocol = TransportProtocol.UDP;
            }

          }

          // The check is made against a freshly loaded list, not deviceList. If it fails, the
          // activity finishes without starting a stream.
          if (net.solrovan.android.ONVIF.DeviceLookup.checkDevice(this,
              net.solrovan.android.ONVIF.DeviceLookup.loadDeviceList(this), deviceId)) {
            initialize();
          } else {
            finish();
          }

        } else {
          utility.showMessage(this,
              "Unable to retrieve the streaming information."

          );
        }
      } catch (Exception ex) {
        utility.logException(
            this,
            "Error inner part of onCreate of PlayVideoActivity. iDebug: " + iDebug + " ",
            ex);
        utility.showMessage(this,
            "Unable to initialize the streaming.  Please contact tech support if you keep getting this error."
        );
      }


      // The system UI visibility listener is registered only on API 11 and later.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
      }
      // The preset name field gets a click listener and a text watcher. These run even when stream
      // setup failed above.
      findViewById(R.id.editTextNewPresetName).setOnClickListener(
          new PresetNameClickListener(this)
      );
      ((EditText) findViewById(R.id.editTextNewPresetName)).
          addTextChangedListener(
              new PresetNameTextWatcher(this)
          );

    } catch (Exception e) {
      utility.logException(this, "Error in onCreate of PlayVideoActivity:  ", e);
    }

    // Runs outside both try blocks, so an exception here propagates out of onCreate.
    utility.recordLaunch(this, getResources().getString(
        R.string.app_name), OnviferActivity.sAppId);

    scaleDetector = new ScaleGestureDetector(this, new PinchScaleListener(this));
    //Load the current stretch mode:
    scaleType = ImageView.ScaleType.values()[utility.getPreferenceInt(
        this, "preferences", "StretchMode", ImageView.ScaleType.CENTER_CROP.ordinal()
    )];
    // Applies the loaded mode and resets any zoom, pan and margins left on the display layout.
    applyStretchMode();

  }

  /**
   * Sets the encoder label and warning text for sVideoFormat and picks the ImageView or the
   * surface. MJPEG returns right after its label, unknown types return with nothing changed, and
   * RTSP skips the ONVIF warning block. For H.264 the rotate button is hidden. Any other format
   * hides the surface and shows the ImageView.
   */
  public void setInfoDisplay(String sVideoFormat) {
    try {
      ImageButton imageButtonRotate = (ImageButton) findViewById(R.id.imagebuttonRotate);
      TextView textViewEncoderType = (TextView) findViewById(R.id.textViewEncoderType),
          textViewWarning = (TextView) findViewById(R.id.textViewWarning);
      textViewWarning.setText("");
      switch (deviceInfo.deviceType) {
        case ONVIF:
          findViewById(R.id.linearLayoutWarning).setVisibility(View.VISIBLE);

          if ("H.264".equals(sVideoFormat)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              // Boolean.TRUE.equals treats a null h264Decodable like false, so the warning stays
              // until the streamer reports H.264 as decodable.
              if ((mediaStreamer != null) && Boolean.TRUE.equals(mediaStreamer.h264Decodable)) {
                textViewWarning.setText("");
              } else {
                textViewWarning.setText("If your mobile device cannot handle this H.264 video, please try the JPEG mode");
              }
            } else {
              textViewWarning.setText("You are streaming RTSP H.264 video. If this does not work, please try the JPEG mode. ");
            }
          }
          break;
        case RTSP:
          break;
        case MJPEG:
          setJpegLabel(textViewEncoderType);
          return;
        default:
          return;
      }
      if ("H.264".equals(sVideoFormat)) {
        imageButtonRotate.setVisibility(View.GONE);
        setH264Label(textViewEncoderType);

        findViewById(R.id.textViewWarning).setVisibility(View.VISIBLE);
      } else {
        setJpegLabel(textViewEncoderType);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        findViewById(R.id.surfaceViewSolrovan).setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
      }

      if ("H.264".equals(sVideoFormat)) {

        textViewWarning.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          if ((mediaStreamer != null) && Boolean.TRUE.equals(mediaStreamer.h264Decodable)) {
            textViewWarning.setText("");
          } else {
            textViewWarning.setText("If your mobile device cannot handle this H.264 video, please try the JPEG mode");
          }
        } else {
          textViewWarning.setText("You are streaming RTSP H.264 video. If this does not work, please try the JPEG mode. ");
        }
      } else {
        findViewById(R.id.textViewWarning).setVisibility(View.GONE);
      }
      // The menu may not have been prepared yet, so the audio item follows mediaStreamer.hasAudio
      // only when both exist.
      if ((mediaStreamer != null) && (optionsMenu != null))  {
        if (mediaStreamer.hasAudio) {
          optionsMenu.findItem(R.id.itemAudio).setVisible(true);
        } else {
          optionsMenu.findItem(R.id.itemAudio).setVisible(false);
        }
      }


    } catch (Exception e) {
      utility.logException(this, "Exception in setInfoDisplay():",
          e);
    }
  }

  void setJpegLabel(TextView textViewEncoderType) {
    textViewEncoderType.setText("JPEG");
    textViewEncoderType.setBackgroundColor(Color.GREEN);
  }

  void setH264Label(TextView textViewEncoderType) {
    textViewEncoderType.setText("H.264");
    textViewEncoderType.setBackgroundColor(Color.RED);
  }



  /**
   * Rotates the frame source by a fixed 90 degrees each tap. The surface gets the accumulated
   * angle instead, because setRotation is absolute rather than incremental.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void onImagebuttonRotateClick(View view) {
    if (videoSource != null) {
      videoSource.rotate(90f);

    }
    rotationDegrees += 90;
    if ((surfaceView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
      surfaceView.setRotation(rotationDegrees);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_play_video, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu is cached here so later code can change items, such as hiding audio or ticking
    // orientation. Until this runs, optionsMenu is null.
    optionsMenu = menu;
    // Opening the menu keeps the overlay for twice overlayDelay, that is 6000 ms from now.
    overlayHideTime = System.currentTimeMillis() + overlayDelay * 2;
    try {
      // Both mode-switch items are hidden first, and for ONVIF exactly one is shown again: the one
      // leading away from the stored mode.
      menu.findItem(R.id.itemSwitchToH264).setVisible(false);
      menu.findItem(R.id.itemSwitchToJPEG).setVisible(false);

      MenuItem menuItemDigitalPTZ = menu.findItem(R.id.itemDigitalPTZ);
      // Digital PTZ can be toggled only in the pro version and only when the device supports PTZ.
      if (
          (utility.isProVersion(this, OnviferActivity.sAppId)) &&
              (ptzSupported)

          ) {
        menuItemDigitalPTZ.setEnabled(true);

      } else {
        menuItemDigitalPTZ.setEnabled(false);
      }
      menu.findItem(R.id.itemHideControlOverlay).setChecked
          (utility.getPreferenceBoolean(this, "Settings", "HideControlOverlay", false));

      if (deviceInfo != null) {
        //Obtain DigitalPTZ status:
        menuItemDigitalPTZ.setChecked(deviceInfo.bForcedDigitalPTZ);
        //Obtain Orientation Status:
        switch (deviceInfo.orientation) {
          case AUTO:
            menu.findItem(R.id.itemOrientationAuto).setChecked(true);
            break;
          case LANDSCAPE:
            menu.findItem(R.id.itemOrientationLandscape).setChecked(true);
            break;
          case PORTRAIT:
            menu.findItem(R.id.itemOrientationPortrait).setChecked(true);
            break;
          default:
            utility.logMessage(this, "Unknown di.orientation:" + deviceInfo.orientation);
        }
        switch (deviceInfo.deviceType) {
          case ONVIF:
            // The mode is looked up by deviceInfo.uid with "H.264" as the default. The switch
            // items below store under deviceId.
            String sVideoFormat = getSharedPreferences(
                "default_streaming_mode", Context.MODE_PRIVATE).
                getString(deviceInfo.uid, "H.264");

            if ("H.264".equals(sVideoFormat))
              menu.findItem(R.id.itemSwitchToJPEG).setVisible(true);
            else
              menu.findItem(R.id.itemSwitchToH264).setVisible(true);
            break;
          case MJPEG:
          case RTSP:
            break;
        }

      }

      updateStretchIcon();
    } catch (Exception e) {
      utility.logException(this, "Exception in onPrepareOptionsMenu(). ", e);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onMenuOpened(int featureId, Menu menu) {
    // An open menu keeps the overlay for 6000 ms.
    overlayHideTime = System.currentTimeMillis() + overlayDelay * 2;
    return super.onMenuOpened(featureId, menu);
  }

  @Override
  public void onPanelClosed(int featureId, Menu menu) {
    // Closing the menu hides the overlay at once.
    overlayHideTime = System.currentTimeMillis();
    super.onPanelClosed(featureId, menu);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    try {
      switch (item.getItemId()) {
        case R.id.itemEmailLog:
          utility.emailLog(this, OnviferActivity.sAppId);
          return true;
        case R.id.itemStretch:
          // Toggles between the two modes the menu knows. Any other scale type, such as one loaded
          // from an older preference, is left unchanged but is still saved again.
          switch (scaleType) {
            case FIT_CENTER:
              scaleType = ImageView.ScaleType.CENTER_CROP;
              break;
            case CENTER_CROP:
              scaleType = ImageView.ScaleType.FIT_CENTER;
              break;
          }
          applyStretchMode();
          utility.putPreferenceInt(this, "preferences", "StretchMode", scaleType.ordinal());
          break;
        case R.id.itemSnapshot:
          // The snapshot is taken on a background thread, and only when external storage is
          // writable.
          if (utility.isExternalStorageWritable()) {
            takeSnapshot();
          } else {
            utility.showMessage(this, "Please insert a writable SD card first.");
          }
          break;
        case R.id.itemPlayPause:
          // playFlag true means paused, so a tap from paused clears it and resumes the player,
          // then the icon turns to Pause. The flag is shared with the streamers too.
          if (playFlag.value) {
            playFlag.value = false;
            if (mediaPlayer != null) {
              mediaPlayer.start();
            }
            item.setIcon(R.drawable.av_pause_over_video);
            item.setTitle("Pause");
          } else {
            playFlag.value = true;
            if (mediaPlayer != null) {
              mediaPlayer.pause();
            }
            item.setIcon(R.drawable.av_play_over_video);
            item.setTitle("Play");
          }
          break;

        case R.id.itemAudio:
          // Muting uses volume 0 on both channels rather than stopping audio, and unmuting
          // restores volumeLeft/volumeRight.
          if (muteFlag.value) {
            muteFlag.value = false;
            if (mediaPlayer != null) {
              mediaPlayer.setVolume(volumeLeft, volumeRight);
            }
            item.setIcon(R.drawable.device_access_volume_on);
            item.setTitle("Mute");
          } else {
            muteFlag.value = true;
            if (mediaPlayer != null) {
              mediaPlayer.setVolume(0, 0);
            }
            item.setIcon(R.drawable.device_access_volume_muted);
            item.setTitle("Unmute");
          }
          break;
        // Stores the new mode under deviceId and restarts this activity with param = deviceId.
        // commit() writes synchronously, so the new instance's onCreate already sees "JPEG".
        case R.id.itemSwitchToJPEG: {
          SharedPreferences sharedPreferences = getSharedPreferences(
              "default_streaming_mode", Context.MODE_PRIVATE);
          Intent intent = new Intent(this, PlayVideoActivity.class);
          SharedPreferences.Editor editor = sharedPreferences.edit();
          intent.putExtra("param", deviceId);
          editor.putString(deviceId, "JPEG");
          editor.commit();
          this.finish();
          startActivity(intent);
        }
        break;
        // Same restart as the JPEG switch, storing "H.264" instead.
        case R.id.itemSwitchToH264: {

          SharedPreferences sharedPreferences = getSharedPreferences(
              "default_streaming_mode", Context.MODE_PRIVATE);
          Intent intent = new Intent(this, PlayVideoActivity.class);
          SharedPreferences.Editor editor = sharedPreferences.edit();
          intent.putExtra("param", deviceId);
          editor.putString(deviceId, "H.264");
          editor.commit();
          finish();
          startActivity(intent);

        }
        break;
        case R.id.itemVideoInformation:

          // Builds a multi-line report. deviceInfo is used without a null check, so a null one
          // ends in the catch below and the method returns false.
          String sSpec = "Network Video Transmitter (NVT) name: " + deviceInfo.sName +
              utility.lineBreak;

          sSpec += "NVT type: " + deviceInfo.deviceType;
          if (deviceInfo.sModel != null) {
            sSpec += utility.lineBreak + "Model: " + deviceInfo.sModel;
          }

          //Step 2: Show some relevant info: Media Profile Info:
          switch (deviceInfo.deviceType) {
            case ONVIF:
              if (mediaProfile == null) {
                sSpec += utility.lineBreak + "Media Profile: " + naLabel;
              } else {
                sSpec += utility.lineBreak + "Media Profile: " + mediaProfile.getName();
              }
              break;
            case MJPEG:
              sSpec += utility.lineBreak + "Encoding: MJPEG";
              break;

          }
          // Resolution, rates and data rate need a started videoSource, and streamer details also
          // need mediaStreamer. With neither, only the name, type, model and profile lines appear.
          if (videoSource == null) {
            sSpec += utility.lineBreak + "Video streaming has not been initialized.";
          } else {
            sSpec += utility.lineBreak + "Resolution: " + videoSource.width + "x" + videoSource.height;

            if (mediaStreamer != null) {
              sSpec += utility.lineBreak + "Encoding: " + mediaStreamer.encoding;
              if (deviceInfo.transportProtocol != null) {
                sSpec += utility.lineBreak + "Transport protocol: " + deviceInfo.transportProtocol.value();
              }
              if (mediaStreamer.h264Parameters != null) {
                sSpec += utility.lineBreak + "H.264: " + mediaStreamer.h264Parameters;
              }
              sSpec += utility.lineBreak + "RTP packets received: " + mediaStreamer.rtpPacketsReceived;
              sSpec += utility.lineBreak + "RTP packets lost: " + mediaStreamer.rtpPacketsLost;
              sSpec += utility.lineBreak + "Frame rate (fps): " + String.format("%.1f", videoSource.frameRate);

              if ((mediaStreamer.audioInfo != null) &&
                  (!mediaStreamer.audioInfo.isEmpty())) {
                sSpec += utility.lineBreak + "Audio: " + mediaStreamer.audioInfo;
              } else {
                sSpec += utility.lineBreak + "Audio: N/A";
              }

            }
            switch (deviceInfo.deviceType) {

              case ONVIF:
                URL url = new URL(net.solrovan.android.ONVIF.DeviceLookup.buildUrl(
                    onvifDevice.sAddress, onvifDevice.getMediaServiceXAddr())
                );
                if (url.getPort() == -1) {
                  onvifPort = String.valueOf(url.getDefaultPort());
                } else {
                  onvifPort = Integer.toString(url.getPort());
                }
                sSpec += utility.lineBreak + "ONVIF port: " + onvifPort;
                // The cached snapshot file name includes the square of iSnapshotScale. A scale of
                // 2 reads "<deviceId>_snapshot_info_4.xml".
                int iScaleFactor = OnviferActivity.iSnapshotScale * OnviferActivity.iSnapshotScale;
                String sSnapshotFile = deviceId + "_snapshot_info_" + iScaleFactor + ".xml";
                File dir = getDir("SnapshotInfo", Context.MODE_PRIVATE); //Creating an internal dir;
                try {
                  File fileSnapshot = new File(dir, sSnapshotFile);

                  // Uses Simple XML's Persister to read the cached SnapshotInfo from the app's
                  // private "SnapshotInfo" directory.
                  Serializer serializer = new Persister();
                  SnapshotInfo snapshotInfo = serializer.read(SnapshotInfo.class, fileSnapshot);
                  url = new URL(snapshotInfo.sSnapshotURL);
                  String sSnapshotPort;
                  if (url.getPort() == -1) {
                    sSnapshotPort = String.valueOf(url.getDefaultPort());
                  } else {
                    sSnapshotPort = Integer.toString(url.getPort());
                  }
                  sSpec += utility.lineBreak + "Snapshot HTTP port: " + sSnapshotPort;
                } catch (java.io.FileNotFoundException ex) {

                } catch (NodeException ex) {

                } catch (Exception ex) {
                  utility.logMessage(this, "Error in deriving snapshot HTTP port: " + ex.getMessage());
                }

                //RTSP port:
                if (mediaStreamer != null) {
                  sSpec += utility.lineBreak + "RTSP port: " + mediaStreamer.rtspPort;
                }
                break;

              case RTSP:
                if (mediaStreamer != null) {
                  sSpec += utility.lineBreak + "RTSP port: " + mediaStreamer.rtspPort;
                }
                if (deviceInfo.sUriSnapshot != null) {
                  url = new URL(deviceInfo.sUriSnapshot);
                  String sSnapshotPort;
                  if (url.getPort() == -1) {
                    sSnapshotPort = String.valueOf(url.getDefaultPort());
                  } else {
                    sSnapshotPort = Integer.toString(url.getPort());
                  }
                  sSpec += utility.lineBreak + "Snapshot HTTP port: " + sSnapshotPort;
                }

                break;

              case MJPEG:
                sSpec += utility.lineBreak + "Encoding: MJPEG";
                url = new URL(deviceInfo.sAddress);
                String sMjpegPort;
                if (url.getPort() == -1) {
                  sMjpegPort = String.valueOf(url.getDefaultPort());
                } else {
                  sMjpegPort = Integer.toString(url.getPort());
                }
                sSpec += utility.lineBreak + "MJPEG HTTP Port: " + sMjpegPort;
                break;
            }
            sSpec += utility.lineBreak + "Data Rate (Mbit/s): " + String.format("%.3f", videoSource.dataRateMbps);
          }

          // Uses the older android.text.ClipboardManager text API, then shows the same text with a
          // note appended.
          ClipboardManager clipboard =
              (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
          clipboard.setText(sSpec);
          utility.showMessage(this,
              sSpec + utility.lineBreak + utility.lineBreak +
                  "The information has been copied to the clipboard for your convenience"
          );
          break;
        case R.id.itemHideControlOverlay:
          // Flips the stored HideControlOverlay setting by writing the negation of its current
          // value.
          utility.putPreferenceBoolean(this, "Settings", "HideControlOverlay", !utility.getPreferenceBoolean(this, "Settings", "HideControlOverlay", false));
          break;
        case R.id.itemOrientationAuto:
          // The change is saved by writing the whole deviceList, the list deviceInfo was looked up
          // in. applyOrientation then runs even when deviceInfo is null, where it does nothing.
          if (deviceInfo != null) {

            deviceInfo.orientation = DeviceInfo.Orientation.AUTO;
            optionsMenu.findItem(R.id.itemOrientationAuto).setChecked(true);
            net.solrovan.android.ONVIF.DeviceLookup.saveDeviceList(this, deviceList);
          }
          applyOrientation();
          break;
        case R.id.itemOrientationLandscape:
          if (deviceInfo != null) {
            deviceInfo.orientation = DeviceInfo.Orientation.LANDSCAPE;
            optionsMenu.findItem(R.id.itemOrientationLandscape).setChecked(true);
            net.solrovan.android.ONVIF.DeviceLookup.saveDeviceList(this, deviceList);

          }
          applyOrientation();
          break;
        case R.id.itemOrientationPortrait:
          if (deviceInfo != null) {
            deviceInfo.orientation = DeviceInfo.Orientation.PORTRAIT;
            optionsMenu.findItem(R.id.itemOrientationPortrait).setChecked(true);
            net.solrovan.android.ONVIF.DeviceLookup.saveDeviceList(this, deviceList);

          }
          applyOrientation();
          break;
        // Toggles forced digital PTZ and persists it. While it is set, gestures and arrows take
        // the digital pan path even on PTZ cameras.
        case R.id.itemDigitalPTZ:
          if (deviceInfo != null) {
            deviceInfo.bForcedDigitalPTZ = !deviceInfo.bForcedDigitalPTZ;
            optionsMenu.findItem(R.id.itemDigitalPTZ).setChecked(deviceInfo.bForcedDigitalPTZ);
            net.solrovan.android.ONVIF.DeviceLookup.saveDeviceList(this, deviceList);
          }
          return true;
        default:
          return super.onOptionsItemSelected(item);
      }
      // Handled items fall through to true. Any exception is logged and reported as not handled.
      return true;
    } catch (Exception ex) {
      utility.logMessage(this, "Exception in handling action bar item click:" + ex.getMessage());
      return false;
    }
  }

  /**
   * Undoes digital zoom and pan by zeroing translation (API 11+) and all four margins, then
   * applies scaleType and refreshes. It is called both on load and on each stretch toggle.
   */
  private void applyStretchMode() {

    RelativeLayout relativeLayoutDisplay = (RelativeLayout) findViewById(R.id.relativelayoutDisplay);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      relativeLayoutDisplay.setTranslationX(0);
      relativeLayoutDisplay.setTranslationY(0);
    }
    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) relativeLayoutDisplay.getLayoutParams();

    relativeParams.setMargins(
        0,
        0,
        0,
        0);
    relativeLayoutDisplay.requestLayout();

    ImageView imageView = (ImageView) findViewById(R.id.imageView);
    imageView.setScaleType(scaleType);
    refreshDisplay();
    updateStretchIcon();
  }

  /**
   * Does nothing until the menu has been prepared. Scale types other than the two toggled ones
   * leave the icon unchanged.
   */
  private void updateStretchIcon() {
    if (optionsMenu != null) {
      switch (scaleType) {
        case FIT_CENTER:

          optionsMenu.findItem(R.id.itemStretch).setIcon(R.drawable.av_full_screen);
          break;
        case CENTER_CROP:
          optionsMenu.findItem(R.id.itemStretch).setIcon(R.drawable.av_return_from_full_screen);
          break;
      }
    }
  }

  /**
   * Runs the snapshot work off the UI thread, so network or file delays don't block the display.
   */
  private void takeSnapshot() {
    new Thread(new SnapshotRunnable(this)).start();
  }

  /**
   * AUTO follows the sensor unless orientationLocked is set. The fixed modes first request
   * NOSENSOR when locked and clear the lock, then request landscape or portrait.
   */
  private void applyOrientation() {
    try {
      if (deviceInfo != null) {

        switch (deviceInfo.orientation) {
          case AUTO:
            if (!orientationLocked) {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            break;
          case LANDSCAPE:
            if (orientationLocked) {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
              orientationLocked = false;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
          case PORTRAIT:
            if (orientationLocked) {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
              orientationLocked = false;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            break;
          default:
            utility.logMessage(this, "Unknown di.orientation:" + deviceInfo.orientation);
        }

      }
    } catch (Exception ex) {
      utility.logException(this, "Exceptin in setOrientation():", ex);

    }
  }

  /**
   * A null bitmap only produces a message. Otherwise the image goes into an app subfolder of the
   * public Pictures directory as "<name> yyyy_MM_dd_HHmmss.jpg".
   */
  void saveSnapshot(Bitmap jpegData, String sName) {

    if (jpegData == null) {
      utility.showMessage(this, "Sorry, snapshot failed. Your device may not support the optional ONVIF snapshot command.");
      return;
    }

    FileOutputStream fileOutputStream;
    // Both slash kinds become '-', so a device name can't create subdirectories. For example,
    // "Door/Front" becomes "Door-Front".
    sName = sName.replace("/", "-").replace("\\", "-");
    File dir = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES
    ); //This is an external dir
    dir = new File(dir, "Onvifer");
    // mkdirs() creates the folder on first use and does nothing if it already exists.
    dir.mkdirs();
    SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
    String sDate = format.format(new Date());
    File file = new File(dir, sName + " " + sDate + ".jpg");
    try {
      fileOutputStream = new FileOutputStream(file);

      // Compresses at JPEG quality 100 straight into the file, then closes the stream before the
      // media scan reads it.
      jpegData.compress(
          Bitmap.CompressFormat.JPEG,
          100, //Quality
          fileOutputStream);
      fileOutputStream.close();

      //scan the file with system Gallery, so that it will immediately appear to the user in Gallery.
      MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);

      utility.showMessage(this, "A new snapshot has been saved to album Onvifer. You could see it in Gallery.");
    } catch (Exception e) {
      utility.showMessage(this, "Saving the snapshot failed.  Your report of this eror will be appreciated.");
    }
  }

  /**
   * Called from onCreate only after checkDevice succeeds. It starts the device-type runnable, and
   * for ONVIF it passes the mode stored under deviceId, defaulting to "H.264".
   */
  public void initialize() {
    surfaceView = (SurfaceViewSolrovan) findViewById(R.id.surfaceViewSolrovan);
    try {
      // A null deviceInfo or an unhandled type is logged, and no stream is started.
      switch (deviceInfo.deviceType) {

        case ONVIF:
          String sVideoFormat = getSharedPreferences("default_streaming_mode", Context.MODE_PRIVATE).getString(deviceId, "H.264");

          new OnvifStartRunnable(this, sVideoFormat).start();

          break;
        case RTSP:
          new RtspStartRunnable(this).start();
          break;
        case MJPEG:
          new MjpegStartRunnable(this).start();
          break;
        default:
          utility.logMessage(this, "Unhandled DeviceType in initialize()");

      }
    } catch (Exception ex) {
      utility.logException(this, "Exception in initialize() of PlayVideoActivity", ex);
    }

  }

  /**
   * The first switch uses the masked action so second-finger events are recognised. The DRAG
   * branch later uses getAction(), which equals the masked value only for the first pointer. The
   * method always returns super.onTouchEvent, so the event is not marked consumed here.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public boolean onTouchEvent(MotionEvent event) {


    try {

      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          // A first finger starts a drag and keeps the overlay for overlayDelay.
          pinchScale = 1;
          touchMode = TouchMode.DRAG;
          overlayHideTime = System.currentTimeMillis() + overlayDelay;

          isDragging = true;
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          // A second finger turns the gesture into a pinch: the drag stops and the overlay hides.
          pinchScale = 1;
          touchMode = TouchMode.NONE;
          overlayHideTime = System.currentTimeMillis();

          isDragging = false;
          break;
        case MotionEvent.ACTION_POINTER_UP:

          overlayHideTime = System.currentTimeMillis();
          isDragging = false;


          // When the second finger lifts after a pinch on a PTZ camera, the accumulated pinchScale
          // is sent once as an optical zoom, with the offset-adjusted current time.
          if ((ptzSupported) && (!deviceInfo.bForcedDigitalPTZ) && (pinchScale != 1)) {
            net.solrovan.android.ONVIF.DeviceLookup.ptzZoom(this, onvifDevice, mediaProfile, pinchScale,
                new Date(new Date().getTime() + timeOffset), ptzOptions);

          }

          touchMode = TouchMode.NONE;
          break;
        case MotionEvent.ACTION_UP:

          if (isDragging) {
            overlayHideTime = System.currentTimeMillis() + overlayDelay;
          } else {
            overlayHideTime = System.currentTimeMillis();
          }
          break;
      }


      // The scale detector runs after the mode update. A pinchScale other than 1 then forces ZOOM,
      // so the drag branch below is skipped.
      scaleDetector.onTouchEvent(event);
      if (pinchScale != 1) {
        touchMode = TouchMode.ZOOM;
      }

      switch (touchMode) {
        case DRAG:

          if ((ptzSupported) && (!deviceInfo.bForcedDigitalPTZ)) {
            //This is the PTZ case
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
              }
              case MotionEvent.ACTION_UP: {

                touchUpX = event.getX();
                touchUpY = event.getY();
                float deltaX = touchUpX - touchDownX;
                float deltaY = touchUpY - touchDownY;

                //Adjust the coordinates based on the rotation
                if (mediaStreamer != null) {
                  // Rotates the swipe vector by the stream rotation so it follows the camera's
                  // axes. At 90 degrees, cos is 0 and sin is 1, so a 100 px right swipe (100, 0)
                  // becomes (0, -100).
                  float rotationRadians = (float) (mediaStreamer.getRotation() * Math.PI / 180);
                  double rotatedX = deltaX * Math.cos(rotationRadians) + deltaY * Math.sin(rotationRadians);
                  double rotatedY = -deltaX * Math.sin(rotationRadians) + deltaY * Math.cos(rotationRadians);
                  deltaX = (float) rotatedX;
                  deltaY = (float) rotatedY;
                }
                // Swipes of 30 px or less are treated as taps and send nothing. The pan amounts
                // are fractions of the root view size with X negated, so a 540 px right swipe on a
                // 1080 px wide root sends -0.5.
                if (Math.sqrt(deltaX * deltaX + deltaY * deltaY) > 30) {
                  net.solrovan.android.ONVIF.DeviceLookup.ptzPan(this, onvifDevice, mediaProfile, -deltaX /
                          findViewById(R.id.relativelayoutRoot).getWidth(),
                      deltaY /
                          findViewById(R.id.relativelayoutRoot).getHeight(),
                      new Date(new Date().getTime() + timeOffset), ptzOptions);
                  overlayHideTime = System.currentTimeMillis();
                  isDragging = false;
                }


                break;
              }
            }

          } else {
            //This is a panning case
            switch (event.getAction()) {

              // Digital pan: lastTouch is reset on down and up, so each MOVE applies only the
              // distance since the previous event.
              case MotionEvent.ACTION_DOWN:

                lastTouchX = event.getX(0);
                lastTouchY = event.getY(0);

                break;

              case MotionEvent.ACTION_UP:

                lastTouchX = event.getX(0);
                lastTouchY = event.getY(0);

                break;

              case MotionEvent.ACTION_MOVE:

                float x = event.getX(0) - lastTouchX;
                lastTouchX = event.getX(0);
                float y = event.getY(0) - lastTouchY;
                lastTouchY = event.getY(0);

                // Moves the display layout by the pixel delta at scale 1, only in the pro version
                // on API 11 and later.
                if (utility.isProVersion(this, OnviferActivity.sAppId)) {
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    applyZoomAndPan(x, y, 1f);
                  }
                }

                // More than 10 px of movement (|x| + |y|) counts as a pan. The overlay hides and
                // isDragging clears, so ACTION_UP won't show it again.
                if (Math.abs(x) + Math.abs(y) > 10) {
                  overlayHideTime = System.currentTimeMillis();
                  isDragging = false;
                }
                break;

            }
          }
          break;

      }
    } catch (Exception ex) {
      utility.logException(this, "Exception in onTouchEvent:", ex);
    }
    return super.onTouchEvent(event);
  }

  /**
   * Each arrow moves by a fifth of the view. Left and up pass positive values, right and down
   * negative ones.
   */
  public void onClick_imageButtonLeft(View v) {
    panView(0.2f, 0.0f);

  }

  public void onClick_imageButtonRight(View v) {
    panView(-0.2f, 0.0f);
  }


  public void onClick_imageButtonUp(View v) {
    panView(0.0f, 0.2f);
  }

  public void onClick_imageButtonDown(View v) {
    panView(0.0f, -0.2f);
  }

  /**
   * Keeps the arrows consistent with swipes. The PTZ path negates x just as the swipe code does,
   * so Left (0.2) sends -0.2 like a rightward swipe of one fifth of the width. The digital path
   * converts the fraction to pixels: 0.2 × 1080 = 216 px.
   */
  void panView(float x, float y) {
    overlayHideTime = System.currentTimeMillis() + overlayDelay;
    if ((ptzSupported) && (!deviceInfo.bForcedDigitalPTZ)) {
      net.solrovan.android.ONVIF.DeviceLookup.ptzPan(this, onvifDevice, mediaProfile, -x, y,
          new Date(new Date().getTime() + timeOffset), ptzOptions);
    } else {
      if (utility.isProVersion(this, OnviferActivity.sAppId)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          applyZoomAndPan(x * findViewById(R.id.relativelayoutRoot).getWidth()
              , y * findViewById(R.id.relativelayoutRoot).getHeight(),
              1f);
        }
      }
    }
  }

  /**
   * Shifts the display layout by x/y pixels and scales its size by scale. It changes nothing
   * unless the layout is at least as large as its parent on both axes, so an unzoomed or
   * zoomed-out view can't be panned.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void applyZoomAndPan(float x, float y, float scale) {
    if (utility.isProVersion(this, OnviferActivity.sAppId)) {


      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutDisplay);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();

        // The new translation is the current one plus the delta, multiplied by scale, so zooming
        // moves the offset in proportion.
        float fTranslateX = (relativeLayout.getTranslationX() + x) * scale;
        float fTranslateY = (relativeLayout.getTranslationY() + y) * scale;

        // Half of the size change goes to each side. Width 1000 with scale 1.2 gives (int)(200) /
        // 2 = 100, so the left and right margins each drop by 100 and the layout grows past its
        // parent. At scale 1 this is 0.
        int iMarginHorizontal = (int) (relativeLayout.getWidth() * (scale - 1)) / 2;
        int iMarginVertical = (int) (relativeLayout.getHeight() * (scale - 1)) / 2;

        int iMarginLeft = relativeParams.leftMargin - iMarginHorizontal;
        int iMarginTop = relativeParams.topMargin - iMarginVertical;
        int iMarginRight = relativeParams.rightMargin - iMarginHorizontal;
        int iMarginBottom = relativeParams.bottomMargin - iMarginVertical;


        // Both margin sums are zero or negative only when the layout covers its parent, which is
        // the precondition for any change.
        if ((iMarginLeft + iMarginRight <= 0) &&
            (iMarginTop + iMarginBottom <= 0)) {
          //Keep the translation within the margins:
          if (iMarginLeft + fTranslateX > 0) {
            fTranslateX = -iMarginLeft;
          }
          if (iMarginRight - fTranslateX > 0) {
            fTranslateX = iMarginRight;
          }
          if (iMarginTop + fTranslateY > 0) {
            fTranslateY = -iMarginTop;
          }
          if (iMarginBottom - fTranslateY > 0) {
            fTranslateY = iMarginBottom;
          }


          // Margins and translation are applied together before requestLayout, so the new size and
          // offset take effect in the same pass.
          relativeParams.setMargins(
              iMarginLeft,
              iMarginTop,
              iMarginRight,
              iMarginBottom);
          relativeLayout.setTranslationX(fTranslateX);
          relativeLayout.setTranslationY(fTranslateY);
          relativeLayout.requestLayout();
          ImageView imageView = (ImageView) findViewById(R.id.imageView);

          imageView.setScaleType(scaleType);
          refreshDisplay();

          utility.logDebug("Debug", "relativelayoutDisplay width: " + relativeLayout.getWidth());
          LinearLayout linearLayoutSurface = (LinearLayout) findViewById(R.id.linearLayoutSurface);

          utility.logDebug("Debug", "linearLayoutSurface width: " + linearLayoutSurface.getWidth());
          utility.logDebug("Debug", "linearLayoutSurface scaleX: " + linearLayoutSurface.getScaleX());
        }
      }
    } else {
      utility.showMessage(this, "Sorry, digital zoom is not available for the free version");
    }

  }

  /**
   * Resizes the display layout by scale around its current size. Each step compounds, so 1.1 twice
   * grows the size by about 21%.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  void applyZoom(float scale) {
    if (utility.isProVersion(this, OnviferActivity.sAppId)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutDisplay);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        //Check if it currently exceeds the boundary beyond which further zoom-out is prohibited:
        if ((relativeParams.leftMargin > 10) &&
            (relativeParams.topMargin > 10) &&
            (relativeParams.rightMargin > 10) &&
            (relativeParams.bottomMargin > 10) &&
            (scale < 1)
        ) {
          return;
        }
        // With width 1000 and scale 0.8, (int)(-200) / 2 = -100, so each margin grows by 100 and
        // the layout shrinks by 200 px.
        int iMarginHorizontal = (int) (relativeLayout.getWidth() * (scale - 1)) / 2;
        int iMarginVertical = (int) (relativeLayout.getHeight() * (scale - 1)) / 2;
        relativeParams.setMargins(
            relativeParams.leftMargin - iMarginHorizontal,
            relativeParams.topMargin - iMarginVertical,
            relativeParams.rightMargin - iMarginHorizontal,
            relativeParams.bottomMargin - iMarginVertical);

        // The translation is scaled by the same factor so the offset keeps its proportion to the
        // new size.
        relativeLayout.setTranslationX(relativeLayout.getTranslationX() * scale);
        relativeLayout.setTranslationY(relativeLayout.getTranslationY() * scale);
        relativeLayout.requestLayout();
        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        imageView.setScaleType(scaleType);
        refreshDisplay();

        utility.logDebug("Debug", "relativelayoutDisplay width: " + relativeLayout.getWidth());
        LinearLayout linearLayoutSurface = (LinearLayout) findViewById(R.id.linearLayoutSurface);

        utility.logDebug("Debug", "linearLayoutSurface width: " + linearLayoutSurface.getWidth());
        utility.logDebug("Debug", "linearLayoutSurface scaleX: " + linearLayoutSurface.getScaleX());
      }
    }
  }

  /**
   * PTZ cameras load their presets on a background thread. For any other device the presets window
   * is hidden.
   */
  void refreshPresetList() {
    final LinearLayout linearLayoutPresetsWindow = (LinearLayout) findViewById(R.id.linearLayoutPresetsWindow);
    if (ptzSupported) {
      new Thread(new PresetListRefreshRunnable(this, linearLayoutPresetsWindow)).start();
    } else {
      linearLayoutPresetsWindow.setVisibility(View.GONE);
    }

  }

  public void onClick_editTextNewPresetName(View v) {

    // Typing a preset name keeps the overlay for 6000 ms.
    overlayHideTime = System.currentTimeMillis() + overlayDelay * 2;
  }

  public void onClick_linearLayoutPresets(View v) {
    overlayHideTime = System.currentTimeMillis() + overlayDelay * 2;
  }

  /**
   * Needs mediaProfile for its token and runs in the pro version only. The list is refreshed right
   * after the request is sent, so a new preset may not show yet, which is why the message asks the
   * user to check.
   */
  public void onClick_btSetPreset(View v) {
    if (utility.isProVersion(this, OnviferActivity.sAppId)) {
      EditText editText = (EditText) findViewById(R.id.editTextNewPresetName);
      String sPresetName = editText.getText().toString();
      utility.showProgress(this, progressStatus, "Adding preset...", true);

      net.solrovan.android.ONVIF.DeviceLookup.setPreset(this, onvifDevice, mediaProfile.getToken(), sPresetName, null);
      editText.setText("");
      refreshPresetList();
      utility.showMessage(this, "Request to add this preset has been sent.  Please check the refreshed preset list to see if it is successful");
    } else {
      utility.showMessage(this, "This feature is available for the Pro version");
    }
  }

  public void onClick_btPresets(View view) {
    overlayHideTime = System.currentTimeMillis() + overlayDelay * 2;
    Button button = (Button) view;

    // The expanded state is read from the button's own text. Any text other than exactly "+
    // Presets (Pro)" collapses the content.
    if (button.getText().equals("+ Presets (Pro)")) {
      button.setText("- Presets (Pro)");
      findViewById(R.id.linearLayoutPresetsContent).setVisibility(View.VISIBLE);
    } else {
      button.setText("+ Presets (Pro)");
      findViewById(R.id.linearLayoutPresetsContent).setVisibility(View.GONE);
    }
  }

  /**
   * Deletion happens only through the confirm callback, which receives the tapped button.
   */
  public void onClick_imageButtonDeletePreset(View view) {
    ImageButton imageButton = (ImageButton) view;

    utility.confirm(this, "Are you sure you want to delete this preset?",
        new DeletePresetCallback(this, imageButton));

  }

  public void onClick_buttonPreset(View view) {
    if (utility.isProVersion(this, OnviferActivity.sAppId)) {

      Button button = (Button) view;
      // Each preset button carries its PTZPreset as its tag. The overlay hides once the camera is
      // asked to move there.
      PTZPreset presetSelected = (PTZPreset) button.getTag();
      net.solrovan.android.ONVIF.DeviceLookup.gotoPreset(this, onvifDevice, mediaProfile.getToken(), presetSelected);
      overlayHideTime = System.currentTimeMillis();
    } else {
      utility.showMessage(this, "This feature is available for the Pro version");
    }
  }

  @Override
  protected void onResume() {

    // Clearing pauseFlag lets the shared streamers run again. Resetting recordingStatusShown lets
    // showRecordingStatus update the record button for this session.
    pauseFlag.value = false;
    recordingStatusShown = false;
    findViewById(R.id.textViewRecordingStatus).setVisibility(View.INVISIBLE);

    // Keeps the screen on while this activity is in the foreground.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The first resume skips playVideo because onCreate already starts the stream through
    // initialize. Later resumes restart it after onPause tore it down.
    if (
        (deviceInfo != null) &&
            (hasResumed)) {
      playVideo();
    }
    hasResumed = true;

    utility.onActivityResumed(this);
    // Refreshes the device state on a background thread each resume, then hides the system bars.
    // super.onResume() is called last.
    new Thread(new DeviceRefreshRunnable(this)).start();
    hideSystemUi();
    super.onResume();
  }

  /**
   * Hides the action bar, then the system bars in one of three ways. Below API 14 only the window
   * fullscreen flag is set. API 14 and 15 also hide navigation and the status bar. API 16 and
   * later add the layout flags so content stays laid out as if the bars were absent.
   */
  final void hideSystemUi() {
    try {

      actionBar.hide();
      View decorView = getWindow().getDecorView();

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          decorView.setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_FULLSCREEN
          );
        }
      } else {

        decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        );
      }

    } catch (Exception ex) {
      utility.logException(this, "Exception in hiding the status bar:", ex);
    }
  }

  /**
   * On API 16 and later, the LAYOUT flags are kept while the bars come back, so the video layout
   * doesn't jump. Below API 14 no visibility flags change, and only the action bar reappears.
   */
  final void showSystemUi() {
    try {
      View decorView = getWindow().getDecorView();
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

          decorView.setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_VISIBLE

          );
        }
      } else {
        decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
      }

      actionBar.show();
    } catch (Exception ex) {
      utility.logException(this, "Exception in hiding the status bar:", ex);
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (mediaPlayer != null) {
    }
  }

  @Override
  protected void onPause() {
    // Set first so the streaming threads see the pause before teardown begins.
    pauseFlag.value = true;
    try {

      if (deviceInfo != null) {

        switch (deviceInfo.deviceType) {

          // ONVIF and RTSP stop and release the MediaPlayer and null it so later calls skip it.
          // They then fall through into the MJPEG case, which also reports a stopped stream when
          // videoSource is connected.
          case ONVIF:
          case RTSP:
            if (mediaPlayer != null) {
              mediaPlayer.stop();
              mediaPlayer.release();
              mediaPlayer = null;

              utility.onStreamStopped(this);
            }
          case MJPEG:
            if ((videoSource != null) && (videoSource.connected == Boolean.TRUE))
              utility.onStreamStopped(this);
            break;
          default:
            utility.showMessage(this, "Unknown Device Type" + deviceInfo.deviceType);
        }
        // The streams are stopped on a background thread so network shutdown doesn't block the
        // pause.
        new Thread(new StreamStopRunnable(this)).start();

      }
    } catch (Exception ex) {
      utility.logException(this, "Exception in onPause() of PlayVideoActivity:", ex);
    } finally {

      // Runs in finally so the required super.onPause() call happens even when teardown throws.
      super.onPause();

    }
  }


  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    refreshDisplay();

  }

  /**
   * Both runnables go through runOnUiThread, so this can be called from any thread. The H.264 size
   * update is queued only for an H.264 streamer with a known non-zero size, and it is queued
   * before the general refresh.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void refreshDisplay() {

    if ((mediaStreamer != null) && (mediaStreamer.width != 0) && (mediaStreamer.height != 0) && (mediaStreamer.encoding == VideoEncoding.H264)) {
      runOnUiThread(new H264SizeRunnable(this));

    }
    runOnUiThread(new DisplayRefreshRunnable(this));
  }

  /**
   * Maps the stretch mode to MediaPlayer scaling on API 16 and later: FIT_CENTER and CENTER_INSIDE
   * fit the frame, and CENTER_CROP fills it by cropping. Other types leave the player's mode
   * unchanged.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  void applyScalingMode() {
    try {
      if (mediaPlayer != null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          switch (scaleType) {
            case FIT_CENTER:
            case CENTER_INSIDE:
              mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
              break;
            case CENTER_CROP:
              mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
              break;
          }
        }
    } catch (Exception e) {
      utility.logDebug("ScaleMediaPlayer", e.getLocalizedMessage());
    }
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    // Hides progress and the H.264 warning once the player is ready, then starts playback on the
    // mediaPlayer field.
    utility.showProgress(this, progressStatus, "", false);
    findViewById(R.id.textViewWarning).setVisibility(View.GONE);
    mediaPlayer.start();

  }

  @Override
  public void onCompletion(MediaPlayer mp) {

  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    TextView textViewStatus = (TextView) findViewById(R.id.textViewStatus);
    if (mediaPlayer != null) {
      utility.logDebug("Video width:", Integer.toString(mediaPlayer.getVideoWidth()));
    }
    // Only values from 1 to 99 show "Buffering: n%". Both 0 and 100 hide the status line.
    if ((percent < 100) && (percent != 0)) {
      textViewStatus.setVisibility(View.VISIBLE);
      textViewStatus.setText("Buffering: " + percent + "%");
    } else {
      textViewStatus.setVisibility(View.GONE);

    }

  }

  public void playVideo() {
    try {
      // Addresses starting with "192.168." are private-network addresses, so the local network
      // check is made first.
      if (deviceInfo.sAddress.startsWith("192.168.")) {
        utility.checkLocalNetwork(this);
      }
      // new Handler() binds to the calling thread's Looper, so this must be called from a thread
      // that has one, such as the UI thread. The delayed runnable fires 5000 ms later whatever the
      // device type.
      Handler handler = new Handler();
      handler.postDelayed(new DelayedPlayRunnable(this), 5000);

      utility.log("Device type:" + deviceInfo.deviceType);
      switch (deviceInfo.deviceType) {

        case RTSP:

          playRtspVideo();
          break;
        case MJPEG:

          playMjpegVideo();
          break;
        case ONVIF:

          playOnvifVideo();
          break;
        default:
          utility.showMessage(this, "Unknown Device Type" + deviceInfo.deviceType);
      }

    } catch (Exception ex) {
      utility.showMessage(this, "An error has just occurred:" + ex.getMessage() + "  Please report this.");
      utility.logException(this, "Exception in playVideo():", ex);
    }

  }


  /**
   * Needs streamInfo to have been filled in beforehand. Without it, only a message is shown and
   * nothing starts.
   */
  void playOnvifVideo() {
    if (streamInfo == null) {
      utility.showMessage(this, "Unable to obtain streaming information from this device. " +
          "If this keeps happening and you believe this is an ONVIF conformant device, " +
          "you can email us the debugging log for assistance.");
    } else {


      try {


        utility.showProgress(this, progressStatus, "Streaming URI has been retrieved.  Retrieving video...", true);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        // Here the mode is read by deviceInfo.uid, and "H.264" is the default when nothing is
        // stored.
        String sDefault = getSharedPreferences("default_streaming_mode", Context.MODE_PRIVATE).getString(deviceInfo.uid, "H.264");

        // Below API 16 an H.264 default doesn't build a streamer. The runnable started on a new
        // thread takes over, and mediaStreamer keeps its earlier value.
        if (("H.264".equalsIgnoreCase(sDefault)) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)) {
          TextView textView = (TextView) findViewById(R.id.textViewVideoFormat);


          textView.setText("H.264 Stream on your device of an early Android version may not work if it requires authentication.");

          new Thread(new JpegFallbackRunnable(this)).start();

        } else {

          // The screen size in pixels and the shared flags go to the streamer, which draws into
          // imageView when not decoding H.264.
          mediaStreamer = new net.solrovan.android.ONVIF.RtspStreamer(
              this, streamInfo.sStreamURL, streamInfo.sUserName, streamInfo.sPassword,
              deviceInfo.transportProtocol.value(), imageView, progressStatus,
              pauseFlag, decodeFlag, playFlag, muteFlag,
              getResources().getDisplayMetrics().widthPixels,
              getResources().getDisplayMetrics().heightPixels
          );
          mediaStreamer.overwritePort = deviceInfo.iONVIF_RTSP_OverwritePort;

          if ("H.264".equalsIgnoreCase(sDefault)) {

            // H.264 is started through a runnable, while JPEG mode runs the streamer directly and
            // becomes videoSource at once.
            new Thread(new H264StreamRunnable(this)).start();
          } else {

            new Thread(mediaStreamer).start();
            videoSource = mediaStreamer;

          }
        }
        new Thread(new StreamInfoRunnable(this)).start();

        // Recording always uses the H.264 stream info cached under this name, whichever mode is
        // playing.
        String sFileName = deviceId + "_streaming_info_RTSP_OVER_HTTP_H.264.xml";
        // Cleared before the background work starts, so showRecordingStatus shows the record
        // button unless an error has been stored since.
        recordError = null;
        new Thread(new StreamUrlRunnable(this)).start();
        try {
          File dir = getDir("StreamingInfo", Context.MODE_PRIVATE); //Creating an internal dir;
          File fileStreamingInfo = new File(dir, sFileName);
          Serializer serializer = new Persister();
          // Reads the cached H.264 stream info from the app's private "StreamingInfo" directory
          // with Simple XML. A missing file is normal on first use and is not logged.
          h264StreamInfo = serializer.read(StreamInfo.class, fileStreamingInfo);
        } catch (java.io.FileNotFoundException ex) {

        } catch (Exception ex) {
          utility.logMessage(this, "Error in reading H.264 video stream URL file: " + ex.getMessage());

        }
        // With no cached info, the fetch runs on its own thread. Otherwise the record button is
        // set up straight away.
        if (h264StreamInfo == null) {
          new StreamInfoFetchRunnable(this, sFileName).start();
        } else {
          //h264StreamInfo has been preloaded
          showRecordingStatus();
        }

      } catch (Exception e) {
        Log.d("playVideo()", e.getMessage());
      }


    }
  }

  /**
   * For RTSP devices the stored address itself is the stream URL, used with the device's own
   * credentials and transport. Playback and info gathering each run on their own thread.
   */
  void playRtspVideo() {


    try {
      utility.showProgress(this, progressStatus, "RTSP stream is in preparation...", true);
      ImageView imageView = (ImageView) findViewById(R.id.imageView);
      mediaStreamer = new net.solrovan.android.ONVIF.RtspStreamer(
          this,
          deviceInfo.sAddress,
          deviceInfo.sUserName, deviceInfo.sPassword,
          deviceInfo.transportProtocol.value(), imageView, progressStatus,
          pauseFlag, decodeFlag, playFlag, muteFlag,
          getResources().getDisplayMetrics().widthPixels,
          getResources().getDisplayMetrics().heightPixels);


      new Thread(new RtspRunnable(this)).start();
      new Thread(new RtspInfoRunnable(this)).start();
    } catch (Exception ex) {
      utility.logException(this, "Exception in playRTSPVideo: ", ex);
    }
  }

  void playMjpegVideo() {

    try {

      ImageView imageView = (ImageView) findViewById(R.id.imageView);


      // The MJPEG player is not given muteFlag, and the audio item is hidden below once the menu
      // exists.
      net.solrovan.android.ONVIF.MjpegPlayer ms = new net.solrovan.android.ONVIF.MjpegPlayer(
          this, deviceInfo.sAddress,
          deviceInfo.sUserName,
          deviceInfo.sPassword,
          imageView, progressStatus,
          pauseFlag, decodeFlag, playFlag,
          getResources().getDisplayMetrics().widthPixels,
          getResources().getDisplayMetrics().heightPixels);
      new Thread(ms).start();
      // Becomes videoSource at once, so the video information item can read its resolution and
      // rates.
      videoSource = ms;
      findViewById(R.id.surfaceViewSolrovan).setVisibility(View.GONE);
      imageView.setVisibility(View.VISIBLE);
      if (optionsMenu != null) {
        optionsMenu.findItem(R.id.itemAudio).setVisible(false);
      }
      setInfoDisplay("MJPEG");


    } catch (Exception ex) {
      utility.logException(this, "Exception in streaming MJPEG:", ex);
    }

  }

  final void showRecordingStatus() {

    // Runs at most once per resume because onResume clears recordingStatusShown. It also caches
    // the recordingStatus view that onClick_buttonRecord uses, and since the button is hidden
    // until this runs, that view is set before any recording can start.
    if (!recordingStatusShown) {
      recordingStatusShown = true;
      ImageButton imageButtonRecord = (ImageButton) findViewById(R.id.buttonRecord);
      imageButtonRecord.setColorFilter(Color.RED);


      recordingStatus = (TextView) findViewById(R.id.textViewRecordingStatus);
      if (recordError == null) {
        imageButtonRecord.setVisibility(View.VISIBLE);
      } else {
        utility.showMessage(this, "Unable to record. " + recordError);
        imageButtonRecord.setVisibility(View.INVISIBLE);
      }
    }
  }

  public void onClick_buttonRecord(View view) {

    ImageButton imageButtonRecord = (ImageButton) view;
    // A tap while recording only clears recordFlag. Because that same object is the streamer's
    // recordingSwitch, the recording thread sees the stop.
    if (recordFlag.value) {
      recordFlag.value = false;
    } else if (utility.isExternalStorageWritable() && (mediaStreamer != null)) {
      try {
        recordFlag.value = true;
        recordingStarted = true;

        imageButtonRecord.setContentDescription("Stop");
        imageButtonRecord.setImageResource(R.drawable.ic_media_stop);
        // When playback isn't H.264 (JPEG mode), a second streamer with no image view opens the
        // cached H.264 URL just for recording. It needs h264StreamInfo to be loaded, and any
        // failure is caught and logged below.
        if (VideoEncoding.H264 != mediaStreamer.encoding) {

          recordingStreamer = new net.solrovan.android.ONVIF.RtspStreamer(
              this, h264StreamInfo.sStreamURL,
              h264StreamInfo.sUserName,
              h264StreamInfo.sPassword,
              deviceInfo.transportProtocol.value(), null, progressStatus,
              pauseFlag, decodeFlag, playFlag, muteFlag,
              getResources().getDisplayMetrics().widthPixels,
              getResources().getDisplayMetrics().heightPixels);
          recordingStreamer.recording = true;
          new Thread(recordingStreamer).start();

        } else {

          // When H.264 is already playing, the playback streamer is reused and no second
          // connection is opened.
          recordingStreamer = mediaStreamer;
          recordingStreamer.recording = false;

        }
        recordingStreamer.recordingSwitch = recordFlag;
        recordingStatus.setVisibility(TextView.VISIBLE);
        startRecording(imageButtonRecord, recordingStatus);


      } catch (Exception ex) {
        utility.logException(this, "Exception in configureRecording:", ex);
      }

    } else {
      utility.showMessage(this, "Please insert a writable SD card first");
    }
  }

  private void startRecording(ImageButton buttonRecord, TextView recordingStatus) {
    // Recording is started through a separate runnable so its setup runs off the click handler.
    new RecordingStartRunnable(this, recordingStatus, buttonRecord).start();

  }

  /**
   * Stops the streamer's recording and measures its temporary files in the private "Temp"
   * directory. Unless the video is near-empty, it builds an MP4 (ftyp, moov, mdat) from the chunk
   * metadata and data files. The temporary files are deleted on every path that returns normally,
   * and a RecordingDoneRunnable is posted to the UI thread.
   */
  void finishRecording(TextView recordingStatus, net.solrovan.android.ONVIF.RtspStreamer streamer, ImageButton buttonRecord) throws IOException, ClassNotFoundException {
    utility.showProgress(this, progressStatus, "Finishing recdording...", true);
    streamer.stopRecording();
    float fSize = 0;

    File dataDir = this.getDir("Temp", Context.MODE_PRIVATE); //Creating an internal dir;
    File data = new File(dataDir, streamer.videoDataName);
    if (data.exists()) {
      // Sizes are in MiB: 5,242,880 bytes / 1,048,576 = 5.0. The video data and chunk index sizes
      // are added together.
      fSize += (data.length() / 1048576f);
    }
    File chunks = new File(dataDir, streamer.videoChunkName);
    if (chunks.exists()) {
      fSize += (chunks.length() / 1048576f);
    }
    float fAudioSize = 0;
    File audioData = new File(dataDir, streamer.audioDataName);
    if (audioData.exists()) {
      fAudioSize += (audioData.length() / 1048576f);
    }
    File audioChunks = new File(dataDir, streamer.audioChunkName);
    if (audioChunks.exists()) {
      fAudioSize += (audioChunks.length() / 1048576f);
    }
    utility.logDebug("Debug", "Total video and audio data temp file size: " + fSize + "," + fAudioSize);
    // Less than 0.01 MiB (about 10,486 bytes) of video builds no file, and only the temporary
    // files are deleted.
    if (fSize < 0.01) {
      //video recording got nothing

    } else {


      List<net.solrovan.android.MediaChunk> chunksInfo = new ArrayList<net.solrovan.android.MediaChunk>();

      List<net.solrovan.android.MediaChunk> audioChunksInfo = new ArrayList<net.solrovan.android.MediaChunk>();

      byte[] spsData = null, ppsData = null;
      if (streamer.spropParameterSets != null) {
        String sSPS_PPS = streamer.spropParameterSets.trim();
        String[] aValues = sSPS_PPS.split(",");
        // sprop-parameter-sets holds the Base64 SPS and PPS separated by a comma. Anything other
        // than exactly two parts deletes the temp files and ends the method without building a
        // file.
        if (aValues.length != 2) {
          utility.logMessage(
              this,
              "sprop_parameter_sets does not have two parts in finishRecording()");
          data.delete();
          chunks.delete();
          audioData.delete();
          audioChunks.delete();
          return;
        } else {
          spsData = Base64.decode(aValues[0], Base64.DEFAULT);
          ppsData = Base64.decode(aValues[1], Base64.DEFAULT);
        }

      }

      // The chunk index is a stream of serialized MediaChunk objects, and exactly videoChunkCount
      // of them are read. If fewer are stored, readObject throws, and the exception is passed to
      // the caller through the declared throws clause.
      FileInputStream inputStreamMediaChunks = new FileInputStream(chunks);
      BufferedInputStream bufferedInputStreamMeidaChunks = new BufferedInputStream(inputStreamMediaChunks);
      ObjectInputStream objectInputStreamChunks = new ObjectInputStream(bufferedInputStreamMeidaChunks);

      for (int i = 0; i < streamer.videoChunkCount; i++) {
        chunksInfo.add(
            (net.solrovan.android.MediaChunk) objectInputStreamChunks.readObject());
      }
      objectInputStreamChunks.close();
      dataDir = this.getDir("Temp", Context.MODE_PRIVATE); //Creating an internal dir;


      //Audio chunks

      FileInputStream inputStreamAudioMediaChunks = new FileInputStream(audioChunks);
      BufferedInputStream bufferedInputStreamAudioMeidaChunks = new BufferedInputStream(inputStreamAudioMediaChunks);
      ObjectInputStream objectInputStreamAudioChunks = new ObjectInputStream(bufferedInputStreamAudioMeidaChunks);

      // Same read for audio, with audioChunkCount objects from the audio chunk index.
      for (int i = 0; i < streamer.audioChunkCount; i++) {

        audioChunksInfo.add(
            (net.solrovan.android.MediaChunk) objectInputStreamAudioChunks.readObject());

      }

      objectInputStreamAudioChunks.close();


      try {
        //Define MP4 SampleEntry:
        net.solrovan.android.mp4.Mp4AvcSampleEntry boxMP4AVCSampleEntry = new net.solrovan.android.mp4.Mp4AvcSampleEntry();

        // In an SPS NAL unit, byte 0 is the NAL header and bytes 1 to 3 are profile_idc, the
        // constraint flags and level_idc. The AVC configuration record repeats these three values.
        if ((spsData != null) && (ppsData != null)) {
          boxMP4AVCSampleEntry.avcConfigBox.avcConfig.profileIndication = spsData[1]; //AVCProfileIndication
          boxMP4AVCSampleEntry.avcConfigBox.avcConfig.levelIndication = spsData[3];
          boxMP4AVCSampleEntry.avcConfigBox.avcConfig.profileCompatibility = spsData[2];
          utility.logDebug("Debug", "profile_compatibility " + 0 + String.valueOf(boxMP4AVCSampleEntry.avcConfigBox.avcConfig.profileCompatibility));

          ArrayList<Byte> sps = new ArrayList<Byte>();
          utility.addBytes(sps, spsData);
          // Each parameter set is stored whole, as a list of bytes, in the configuration record.
          boxMP4AVCSampleEntry.avcConfigBox.avcConfig.sequenceParameterSets.add(sps);
          new net.solrovan.media.h264.SpsParser(sps);

          ArrayList<Byte> pps = new ArrayList<Byte>();
          utility.addBytes(pps, ppsData);
          boxMP4AVCSampleEntry.avcConfigBox.avcConfig.pictureParameterSets.add(pps);
        }

        // Declares 4-byte NAL unit length prefixes, so the recorded video data is expected to hold
        // each NAL unit behind a 4-byte length.
        boxMP4AVCSampleEntry.avcConfigBox.avcConfig.lengthSizeMinusOne = 3;


        int iWidth = streamer.width;
        int iHeight = streamer.height;
        Log.d("MP4", iWidth + "x" + iHeight);
        //define <ftyp>

        net.solrovan.android.mp4.FileTypeBox ftyp = new net.solrovan.android.mp4.FileTypeBox();
        ftyp.setMajorBrand("mp42");


        ftyp.compatibleBrands.add("avc1");
        ftyp.compatibleBrands.add("mp42");
        ftyp.compatibleBrands.add("isom");

        ftyp.minorVersion = 0;
        // Whole seconds from the MP4 epoch to now become every creation and modification time
        // below, cast to int.
        DateTime mp4Epoch = new DateTime("1904-01-01");
        Interval sinceMp4Epoch = new Interval(mp4Epoch,
            DateTime.now());
        long seconds = sinceMp4Epoch.toDuration().getStandardSeconds();

        net.solrovan.android.mp4.Mp4ChunkOffsetBox boxMP4ChunkOffset = new net.solrovan.android.mp4.Mp4ChunkOffsetBox();

        net.solrovan.android.mp4.Mp4ChunkOffsetBox boxMP4ChunkOffset_audio = new net.solrovan.android.mp4.Mp4ChunkOffsetBox();

        net.solrovan.android.mp4.Box boxMoov = new net.solrovan.android.mp4.Box("moov");


        // The duration is the sum of sampleDuration × sample count over all chunks. With the
        // timescale of 1000000 set below, one unit is a microsecond, so 30 samples of 33333 give
        // 999,990, just under a second.
        int iMovieDuration = 0;
        for (net.solrovan.android.MediaChunk chunk : chunksInfo) {
          int iDurationEachSample = chunk.sampleDuration;
          iMovieDuration += iDurationEachSample * (chunk.sampleSizes.size());
        }


        //Create<mvhd>:
        net.solrovan.android.mp4.MovieHeaderBox boxMVHD = new net.solrovan.android.mp4.MovieHeaderBox();
        boxMVHD.creationTime = (int) seconds;
        boxMVHD.modificationTime = boxMVHD.creationTime;
        boxMVHD.timescale = 1000000;


        boxMVHD.duration = iMovieDuration;
        boxMoov.children.add(boxMVHD);


        //Video track:
        //Define<trk>
        net.solrovan.android.mp4.Box boxTRAK;
        boxTRAK = new net.solrovan.android.mp4.Box("trak");

        //Create<tkhd>
        net.solrovan.android.mp4.TrackHeaderBox boxMP4TKHD = new net.solrovan.android.mp4.TrackHeaderBox();
        // Setting the low flag bit marks the track as enabled.
        boxMP4TKHD.flags[2] = 1;
        boxMP4TKHD.creationTime = (int) seconds;
        boxMP4TKHD.modificationTime = boxMP4TKHD.creationTime;
        boxMP4TKHD.trackId = 1;


        // Track header dimensions are 16.16 fixed point. 1280 << 16 = 83,886,080 stands for
        // 1280.0.
        boxMP4TKHD.width = iWidth << 16;


        boxMP4TKHD.height = iHeight << 16;


        boxMP4TKHD.duration = iMovieDuration;
        boxTRAK.children.add(boxMP4TKHD);


        //Create<mdia>
        net.solrovan.android.mp4.Box boxMDIA = new net.solrovan.android.mp4.Box("mdia");

        net.solrovan.android.mp4.Mp4MediaHeader boxMP4MDHD = new net.solrovan.android.mp4.Mp4MediaHeader();
        boxMP4MDHD.creationTime = (int) seconds;
        boxMP4MDHD.modificationTime = boxMP4MDHD.creationTime;

        boxMP4MDHD.timescale = 1000000;
        boxMP4MDHD.duration = iMovieDuration;
        boxMDIA.children.add(boxMP4MDHD);

        //Create<hdlr>
        net.solrovan.android.mp4.HandlerBox boxMP4HDLR = new net.solrovan.android.mp4.HandlerBox();
        boxMP4HDLR.setHandlerType("vide");
        boxMP4HDLR.name = "IP CENTCOM Media Handler";
        boxMDIA.children.add(boxMP4HDLR);

        //Create<minf>
        net.solrovan.android.mp4.Box boxMINF = new net.solrovan.android.mp4.Box("minf");

        //Create<vmhd>
        net.solrovan.android.mp4.Mp4VideoMediaHeader boxMP4VMHD = new net.solrovan.android.mp4.Mp4VideoMediaHeader();
        boxMINF.children.add(boxMP4VMHD);

        //Create<dinf>:
        net.solrovan.android.mp4.Box boxDINF = new net.solrovan.android.mp4.Box("dinf");

        //Create<dref>
        net.solrovan.android.mp4.Mp4DataReferenceBox boxMP4DREF = new net.solrovan.android.mp4.Mp4DataReferenceBox();
        boxMP4DREF.entryCount = 1;

        //Create<url >
        net.solrovan.android.mp4.Mp4DataEntryUrl boxMP4Url = new net.solrovan.android.mp4.Mp4DataEntryUrl("url ");

        boxMP4Url.data = new byte[]{0, 0, 1};
        boxMP4DREF.children.add(boxMP4Url);

        boxDINF.children.add(boxMP4DREF);
        boxMINF.children.add(boxDINF);

        //Create<stbl> (Sample Table Box)
        net.solrovan.android.mp4.Box boxSTBL = new net.solrovan.android.mp4.Box("stbl");


        //Create<stsd (Sample Description Box)>
        net.solrovan.android.mp4.Mp4SampleDescriptionBox boxMP4STSD = new net.solrovan.android.mp4.Mp4SampleDescriptionBox();
        boxMP4STSD.entryCount = 1;
        // The sample entry takes plain integer dimensions, stored as short values.
        boxMP4AVCSampleEntry.width = (short) iWidth;
        boxMP4AVCSampleEntry.height = (short) iHeight;
        boxMP4AVCSampleEntry.setCompressorName("AVC Coding");
        boxMP4AVCSampleEntry.dataReferenceIndex = 1;
        boxMP4STSD.children.add(boxMP4AVCSampleEntry);

        boxSTBL.children.add(boxMP4STSD);


        //Create<stts> (Time to Sample Box)
        net.solrovan.android.mp4.Mp4TimeToSampleBox boxSTTS = new net.solrovan.android.mp4.Mp4TimeToSampleBox();
        net.solrovan.android.mp4.SampleSizeBox boxSTSZ = new net.solrovan.android.mp4.SampleSizeBox();
        boxSTSZ.sampleSize = 0;

        net.solrovan.android.mp4.Mp4SyncSampleBox boxSTSS = new net.solrovan.android.mp4.Mp4SyncSampleBox();

        // Each chunk adds one time-to-sample entry (its delta and sample count) and appends its
        // sample sizes in order. iSampleCount ends as the track's total number of samples.
        int iSampleCount = 0;
        for (net.solrovan.android.MediaChunk chunk : chunksInfo) {
          net.solrovan.android.mp4.Mp4TimeToSampleEntry boxSTTSEntry = new net.solrovan.android.mp4.Mp4TimeToSampleEntry();
          boxSTTSEntry.sampleDelta = chunk.sampleDuration;
          boxSTTSEntry.sampleCount = chunk.sampleSizes.size();
          boxSTTS.entries.add(boxSTTSEntry);
          for (Integer iSampleSize : chunk.sampleSizes) {
            boxSTSZ.sampleSizes.add(iSampleSize);
            iSampleCount++;
          }

          // Sync sample numbers are copied unchanged, so the chunk data must already hold them as
          // track-wide sample numbers.
          for (Integer iSyncSample : chunk.syncSamples) {
            boxSTSS.sampleNumbers.add(iSyncSample);
          }

        }
        boxSTBL.children.add(boxSTTS);


        boxSTSZ.sampleCount = iSampleCount;
        boxSTBL.children.add(boxSTSZ);
        boxSTBL.children.add(boxSTSS);


        //Create<stsc> (Sample to Chunk Box)
        net.solrovan.android.mp4.Mp4SampleToChunkBox boxSTSC = new net.solrovan.android.mp4.Mp4SampleToChunkBox();
        // A single sample-to-chunk entry puts every sample into chunk 1. For example, 900 samples
        // gives firstChunk 1 and samplesPerChunk 900, so the whole track is one contiguous run in
        // mdat.
        net.solrovan.android.mp4.Mp4SampleToChunkEntry boxSTSCEntry = new net.solrovan.android.mp4.Mp4SampleToChunkEntry();
        boxSTSCEntry.firstChunk = 1;
        boxSTSCEntry.samplesPerChunk = iSampleCount;

        boxSTSCEntry.sampleDescriptionIndex = 1;
        boxSTSC.entries.add(boxSTSCEntry);
        boxSTBL.children.add(boxSTSC);

        // A placeholder offset of 0 is added now so that moov's computed size already includes
        // this entry. The real offset replaces it once all box sizes are known, which doesn't
        // change moov's size.
        boxMP4ChunkOffset.chunkOffsets.add(0);
        boxSTBL.children.add(boxMP4ChunkOffset);
        boxMINF.children.add(boxSTBL);
        boxMDIA.children.add(boxMINF);
        boxTRAK.children.add(boxMDIA);
        boxMoov.children.add(boxTRAK);

        // An audio track is built only when audio chunks were recorded. It uses track ID 2, and
        // its header duration is the video duration in movie timescale units.
        if (audioChunksInfo.size() > 0) {
          //Audio track:
          boxTRAK = new net.solrovan.android.mp4.Box("trak");

          //Create<tkhd>
          net.solrovan.android.mp4.TrackHeaderBox boxMP4TKHDAudio = new net.solrovan.android.mp4.TrackHeaderBox();

          boxMP4TKHDAudio.flags[2] = 1;
          boxMP4TKHDAudio.creationTime = (int) seconds;
          boxMP4TKHDAudio.modificationTime = boxMP4TKHDAudio.creationTime;
          boxMP4TKHDAudio.trackId = 2;
          boxMP4TKHDAudio.width = 0;
          boxMP4TKHDAudio.height = 0;
          boxMP4TKHDAudio.duration = iMovieDuration;

          boxTRAK.children.add(boxMP4TKHDAudio);

          // The audio duration is counted in the audio media timescale, which is the stream's
          // sample rate set below. At 8000 Hz, 8000 units are one second.
          int iMovieDurationAudio = 0;
          for (net.solrovan.android.MediaChunk chunk : audioChunksInfo) {
            int iDurationEachSample = chunk.sampleDuration;
            iMovieDurationAudio += iDurationEachSample * (chunk.sampleSizes.size());
          }

          //Create<mdia>
          net.solrovan.android.mp4.Box boxMDIAAudio = new net.solrovan.android.mp4.Box("mdia");
          net.solrovan.android.mp4.Mp4MediaHeader boxMP4MDHDAudio = new net.solrovan.android.mp4.Mp4MediaHeader();
          boxMP4MDHDAudio.creationTime = (int) seconds;
          boxMP4MDHDAudio.modificationTime = boxMP4MDHDAudio.creationTime;
          boxMP4MDHDAudio.timescale = streamer.audioSampleRate;
          boxMP4MDHDAudio.duration = iMovieDurationAudio;
          boxMDIAAudio.children.add(boxMP4MDHDAudio);

          //Create<hdlr>
          net.solrovan.android.mp4.HandlerBox boxMP4HDLRAudio = new net.solrovan.android.mp4.HandlerBox();
          boxMP4HDLRAudio.setHandlerType("soun");
          boxMP4HDLRAudio.name = "IP CENTCOM Media Handler";
          boxMDIAAudio.children.add(boxMP4HDLRAudio);

          //Create<minf>
          net.solrovan.android.mp4.Box boxMINFAudio = new net.solrovan.android.mp4.Box("minf");

          //Create<smhd>
          net.solrovan.android.mp4.Mp4SoundMediaHeader boxMP4SMHD = new net.solrovan.android.mp4.Mp4SoundMediaHeader();
          boxMINFAudio.children.add(boxMP4SMHD);

          //Create<dinf>:
          net.solrovan.android.mp4.Box boxDINFAudio = new net.solrovan.android.mp4.Box("dinf");

          //Create<dref>
          net.solrovan.android.mp4.Mp4DataReferenceBox boxMP4DREFAudio = new net.solrovan.android.mp4.Mp4DataReferenceBox();
          boxMP4DREFAudio.entryCount = 1;

          //Create<url >
          net.solrovan.android.mp4.Mp4DataEntryUrl boxMP4UrlAudio = new net.solrovan.android.mp4.Mp4DataEntryUrl("url ");
          boxMP4UrlAudio.data = new byte[]{0, 0, 1};

          boxMP4DREFAudio.children.add(boxMP4UrlAudio);

          boxDINFAudio.children.add(boxMP4DREFAudio);
          boxMINFAudio.children.add(boxDINFAudio);

          //Create<stbl> (Sample Table Box)
          net.solrovan.android.mp4.Box boxSTBLAudio = new net.solrovan.android.mp4.Box("stbl");


          //Create<stsd (Sample Description Box)>
          net.solrovan.android.mp4.Mp4SampleDescriptionBox boxMP4STSDAudio = new net.solrovan.android.mp4.Mp4SampleDescriptionBox();
          boxMP4STSDAudio.entryCount = 1;

          net.solrovan.android.mp4.Mp4AudioSampleEntry boxMP4AudioSampleEntry = new net.solrovan.android.mp4.Mp4AudioSampleEntry();

          boxMP4AudioSampleEntry.dataReferenceIndex = 1;


          boxMP4AudioSampleEntry.esBox.esDescriptor.esId = 0;
          boxMP4AudioSampleEntry.esBox.esDescriptor.decoderConfig.objectTypeIndication = 0x40; //AAC
          boxMP4AudioSampleEntry.esBox.esDescriptor.decoderConfig.streamType = 5; //Audio Stream
          boxMP4AudioSampleEntry.esBox.esDescriptor.decoderConfig.upStream = false;
          boxMP4AudioSampleEntry.esBox.esDescriptor.decoderConfig.bufferSizeDB = 6144;
          boxMP4AudioSampleEntry.esBox.esDescriptor.decoderConfig.maxBitrate = 128000;


          utility.logDebug("Debug", "boxMP4AudioSampleEntry size: " + boxMP4AudioSampleEntry.computeSize());
          // For mpeg4-generic, the average bitrate comes from the stream, and the decoder-specific
          // info comes from audioConfig hex text. For example, "1210" decodes to the two bytes
          // 0x12 0x10. It is added only when audioConfig is present.
          if (streamer.payloadName.equals("mpeg4-generic")) {

            boxMP4AudioSampleEntry.esBox.esDescriptor.decoderConfig.avgBitrate = streamer.audioBitRate;
            net.solrovan.android.mp4.Mp4EsDescriptor descriptorMP4Es = new net.solrovan.android.mp4.Mp4EsDescriptor();
            if (streamer.audioConfig != null) {
              descriptorMP4Es.setDecoderInfo((new org.apache.commons.codec.binary.Hex().decode(streamer.audioConfig.getBytes())));
              boxMP4AudioSampleEntry.esBox.esDescriptor.decoderConfig.decoderSpecificInfos.add(descriptorMP4Es);
            }

          } else {
            if (streamer.payloadName.equals("G.711")) {
              boxMP4AudioSampleEntry.esBox.esDescriptor.decoderConfig.avgBitrate = 64000;
              new net.solrovan.android.mp4.Mp4EsDescriptor();
              net.solrovan.android.mp4.Mp4EsDescriptor descriptorMP4Es = new net.solrovan.android.mp4.Mp4EsDescriptor();
              descriptorMP4Es.setDecoderInfo(new byte[]{0x5, (byte) 0x88});
              boxMP4AudioSampleEntry.esBox.esDescriptor.decoderConfig.decoderSpecificInfos.add(descriptorMP4Es);

            } else {
              utility.showMessage(this, "The audio encoding is not supported in this file.  Sorry for this limitation. " +
                  " Please try to use AAC audio.");
            }
          }

          boxMP4STSDAudio.children.add(boxMP4AudioSampleEntry);
          utility.logDebug("Debug", "boxMP4AudioSampleEntry size: " + boxMP4AudioSampleEntry.computeSize());
          boxSTBLAudio.children.add(boxMP4STSDAudio);


          //Create<stts> (Time to Sample Box)
          net.solrovan.android.mp4.Mp4TimeToSampleBox boxSTTSAudio = new net.solrovan.android.mp4.Mp4TimeToSampleBox();
          net.solrovan.android.mp4.SampleSizeBox boxSTSZAudio = new net.solrovan.android.mp4.SampleSizeBox();
          boxSTSZAudio.sampleSize = 0;


          int iSampleCountAudio = 0;


          // Fills the audio sample tables the same way as video, but without a sync-sample box.
          for (net.solrovan.android.MediaChunk chunk : audioChunksInfo) {
            net.solrovan.android.mp4.Mp4TimeToSampleEntry boxSTTSEntry = new net.solrovan.android.mp4.Mp4TimeToSampleEntry();
            boxSTTSEntry.sampleDelta = chunk.sampleDuration;
            boxSTTSEntry.sampleCount = chunk.sampleSizes.size();
            boxSTTSAudio.entries.add(boxSTTSEntry);
            for (Integer iSampleSize : chunk.sampleSizes) {
              boxSTSZAudio.sampleSizes.add(iSampleSize);
              iSampleCountAudio++;
            }

          }
          boxSTBLAudio.children.add(boxSTTSAudio);

          boxSTSZAudio.sampleCount = iSampleCountAudio;
          boxSTBLAudio.children.add(boxSTSZAudio);

          //Create<stsc> (Sample to Chunk Box)
          net.solrovan.android.mp4.Mp4SampleToChunkBox boxSTSCAudio = new net.solrovan.android.mp4.Mp4SampleToChunkBox();
          net.solrovan.android.mp4.Mp4SampleToChunkEntry boxSTSCEntryAudio = new net.solrovan.android.mp4.Mp4SampleToChunkEntry();
          boxSTSCEntryAudio.firstChunk = 1;
          boxSTSCEntryAudio.samplesPerChunk = iSampleCountAudio;
          boxSTSCEntryAudio.sampleDescriptionIndex = 1;
          boxSTSCAudio.entries.add(boxSTSCEntryAudio);
          boxSTBLAudio.children.add(boxSTSCAudio);

          // Placeholder audio chunk offset, for the same sizing reason as the video one.
          boxMP4ChunkOffset_audio.chunkOffsets.add(0);
          boxSTBLAudio.children.add(boxMP4ChunkOffset_audio);
          boxMINFAudio.children.add(boxSTBLAudio);
          boxMDIAAudio.children.add(boxMINFAudio);
          boxTRAK.children.add(boxMDIAAudio);

          //Only AAC audio is written into the file
          if (streamer.payloadName.equals("mpeg4-generic")) {
            boxMoov.children.add(boxTRAK);
          } else if (streamer.payloadName.equals("G.711")) {
          }
        }
        // Slashes in the device name become '-', and the file goes into an app subfolder of the
        // public Movies directory as "<name> yyyy_MM_dd_HHmmss.mp4".
        String sTitle = deviceInfo.sName;
        sTitle = sTitle.replace("/", "-").replace("\\", "-");
        File dir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MOVIES
        );
        dir = new File(dir, "Onvifer");
        dir.mkdirs();
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
        String sDate = format.format(new Date());
        File file = new File(dir, sTitle + " " + sDate + ".mp4");
        // try-with-resources closes the stream even when writing throws, and the explicit close()
        // before the scan makes sure everything is flushed first.
        try (BufferedOutputStream bufferedOutputStreamMP4 = new BufferedOutputStream(new FileOutputStream(file))) {

          net.solrovan.android.mp4.Mp4MediaDataBox boxMP4MDAT = new net.solrovan.android.mp4.Mp4MediaDataBox();
          // The video data starts right after ftyp, moov and mdat, measured before any file is
          // added to boxMP4MDAT. If ftyp is 32 bytes, moov 2000 and the empty mdat 8, the offset
          // is 2040. No box may be added to moov after this point, or the offset would be stale.
          boxMP4ChunkOffset.chunkOffsets.set(
              0,
              ftyp.computeSize() + boxMoov.computeSize() + boxMP4MDAT.computeSize()
          );
          utility.logDebug("Debug", "Starting to build MP4BOX_MediaDataBox");
          boxMP4MDAT.files.add(new File(dataDir, streamer.videoDataName));
          if (audioChunksInfo.size() > 0) {
            if (streamer.payloadName.equals("mpeg4-generic")) {
              // Evaluated after the video data file has joined boxMP4MDAT, so any size that file
              // adds to computeSize is part of the audio offset.
              boxMP4ChunkOffset_audio.chunkOffsets.set(
                  0,
                  ftyp.computeSize() + boxMoov.computeSize() + boxMP4MDAT.computeSize()
              );
              boxMP4MDAT.files.add(new File(dataDir, streamer.audioDataName));

            } else if (streamer.payloadName.equals("G.711")) {
            }
          }

          // The write order has to match the offsets computed above: ftyp, then moov, then mdat.
          ftyp.writeTo(bufferedOutputStreamMP4);
          boxMoov.writeTo(bufferedOutputStreamMP4);
          boxMP4MDAT.writeTo(bufferedOutputStreamMP4);

          bufferedOutputStreamMP4.close();
          utility.showProgress(this, progressStatus, "Requesting the device to scan the MP4 file...", true);
          // The scan is given the MIME type "video/mp4". The callback receives the file and the
          // streamer to finish up once the scan completes.
          MediaScannerConnection.scanFile(this, new String[]{file.toString()}, new String[]{"video/mp4"},
              new MediaScanCallback(this, file, streamer)
          );

        } catch (Exception ex) {
          // A failed write shows the error and deletes the partial MP4 file.
          utility.showMessage(this, "Saving the video failed.  Your report of this eror will be appreciated. Error: " + ex.getMessage());
          file.delete();
        }

      } catch (Exception ex) {
        utility.logMessage(this, "Exception in generating an MP4 file: " + ex.getMessage());
      } catch (Error ex) {
        // Errors such as OutOfMemoryError while building large box trees are logged too. The
        // finally block always hides the progress display.
        utility.logMessage(this, "Error in generating an MP4 file: " + ex.getMessage());
      } finally {
        utility.showProgress(this, progressStatus, "", false);
      }
    }
    //Delete the temp files:

    data.delete();
    // Both the empty-recording path and the built-file path end here, so the temporary files never
    // outlive this call unless an exception escaped earlier.
    chunks.delete();
    audioData.delete();
    audioChunks.delete();
    // The UI reset after recording is posted to the UI thread, so this method can run on a
    // background thread.
    runOnUiThread(new RecordingDoneRunnable(this, recordingStatus, buttonRecord));

  }

}
