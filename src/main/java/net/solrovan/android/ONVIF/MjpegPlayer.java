/*
 * Plays an MJPEG stream through MjpegClient. run() resets the counters and starts reading, and a
 * MjpegFrameListener fills currentFrame, which grabFrame() returns and the UI thread displays.
 */
package net.solrovan.android.ONVIF;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.MjpegClient;

public class MjpegPlayer extends FrameSource {
    /**
     * Latest rotated frame, written by the listener and read by grabFrame() and
     * ImageUpdateRunnable; it is null before the first frame.
     */
    Bitmap currentFrame = null;
    long frameCount = 0;
    /**
     * frameCount drives the frame rate, while frameCounter only picks every tenth frame for the
     * data-rate update.
     */
    int frameCounter = 0;
    int streamWidth, streamHeight;

    public MjpegPlayer(Activity activity, String strUri, String userName, String password, ImageView iv, ViewGroup playback, BooleanFlag stopFlag, BooleanFlag gettingCameraInfo, BooleanFlag settingsView, int streamWidth, int streamHeight) {
        imageView = iv;
        this.activity = activity;
        container = playback;
        this.stopFlag = stopFlag;
        this.gettingCameraInfo = gettingCameraInfo;
        url = strUri;
        this.userName = userName;
        this.password = password;
        settingsShowing = settingsView;
        this.streamWidth = streamWidth;
        this.streamHeight = streamHeight;
    }

    @Override
    public Bitmap grabFrame() {
        return currentFrame;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        // The counters are reset only here, not when the listener restarts the stream.
        frameCount = 0;
        frameCounter = 0;
        startStream(start);
    }

    void startStream(long start) {
        MjpegClient.readStream(activity, url, userName, password, stopFlag, new MjpegFrameListener(this, start));
    }
}
