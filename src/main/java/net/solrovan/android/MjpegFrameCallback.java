/*
 * Declares the callback that MjpegClient calls on its own reading thread, not the UI thread.
 */
package net.solrovan.android;

import android.graphics.Bitmap;

/**
 * Receives each decoded MJPEG frame, or a null frame with the error that ended the stream.
 * streamLength is the number of bytes read so far.
 */
public interface MjpegFrameCallback {
    void onFrame(Bitmap bmp, String sError, long streamLength);
}
