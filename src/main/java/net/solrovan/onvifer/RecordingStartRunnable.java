package net.solrovan.onvifer;

import android.widget.ImageButton;
import android.widget.TextView;

import net.solrovan.android.utility;

/**
 * Runs while a recording goes on, showing its length, and builds the MP4 once the record button
 * is pressed again or the screen is left.
 */
class RecordingStartRunnable extends Thread {
    final PlayVideoActivity a;
    final TextView recordingStatus;
    final ImageButton buttonRecord;

    RecordingStartRunnable(PlayVideoActivity a, TextView recordingStatus, ImageButton buttonRecord) {
        this.a = a;
        this.recordingStatus = recordingStatus;
        this.buttonRecord = buttonRecord;
    }

    @Override
    public void run() {
        try {
            final long start = System.currentTimeMillis();
            while (a.recordFlag.value && !a.pauseFlag.value) {
                final long seconds = (System.currentTimeMillis() - start) / 1000;
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordingStatus.setText(String.format("Recording %d:%02d", seconds / 60, seconds % 60));
                    }
                });
                Thread.sleep(250);
            }
            a.finishRecording2(recordingStatus, a.recordingStreamer, buttonRecord);
        } catch (Exception ex) {
            utility.logException(a, "Exception in recording:", ex);
            utility.showMessage(a, "Saving the video failed: " + ex.getMessage());
        } finally {
            utility.showProgress(a, a.progressStatus, "", false);
            a.runOnUiThread(new RecordingDoneRunnable(a, recordingStatus, buttonRecord));
        }
    }
}
