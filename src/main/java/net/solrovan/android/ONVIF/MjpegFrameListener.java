/*
 * Handles each MJPEG callback for a MjpegPlayer: a frame updates size, rate and data-rate
 * statistics, is rotated into currentFrame and is posted for display unless settings are showing.
 * A null frame shows the error as an overlay and restarts the stream after one second.
 */
package net.solrovan.android.ONVIF;

import android.graphics.Bitmap;

import net.solrovan.android.MjpegFrameCallback;
import net.solrovan.android.utility;

class MjpegFrameListener implements MjpegFrameCallback
{
    final MjpegPlayer owner;
    final long startTime;

    MjpegFrameListener(MjpegPlayer owner, long startTime) {
        this.owner = owner;
        this.startTime = startTime;
    }

    @Override
    public void onFrame(Bitmap bmp, String sError, long streamLength)
    {
        if (bmp != null)
        {
            // connected stays null until the first good frame, so width and height come from that
            // frame only.
            if (owner.connected == null) {
                owner.width = bmp.getWidth();
                owner.height = bmp.getHeight();
                owner.connected = true;
            }
            owner.frameCount++;
            // This is the average since start: 30 frames after 2000 ms give 30 / 2.0 = 15 fps.
            owner.frameRate = owner.frameCount / ((float) (System.currentTimeMillis() - startTime) / 1000);
            utility.showOverlayMessage(owner.activity, owner.container, "", true);
            owner.currentFrame = owner.rotateBitmap(bmp);
            if (!owner.settingsShowing.value)
                owner.activity.runOnUiThread(new ImageUpdateRunnable(this));

            owner.frameCounter++;
            if (owner.frameCounter % 10 == 0) {
                // Every tenth frame: 1,000,000 bytes after 2000 ms give 8e9 / 2000 = 4e6 bit/s,
                // which becomes 4.0 after dividing by 1e6 and 4.12 after the 1.03 factor.
                owner.dataRateMbps = 8L * streamLength * 1000.0f / (System.currentTimeMillis() - startTime);
                owner.dataRateMbps = owner.dataRateMbps / 1000000f;
                owner.dataRateMbps *= 1.03f;

            }

        } else {
            utility.showOverlayMessage(owner.activity, owner.container, "MJPEG decoding error:" + sError + utility.newLine + "Trying again...", true);

            try {
                Thread.sleep(1000);
                // The restart keeps startTime and the counters, so the rates keep averaging over
                // the whole session.
                owner.startStream(startTime);
            } catch (Exception ex) {
                utility.showToast(owner.activity, "An error occurred:" + ex.getMessage());
            }

        }


    }
}
