/*
 * Polls the record and pause flags every 250 ms, posting the elapsed time to the status text, then
 * calls finishRecording once either flag ends the loop. The finally block always hides the
 * progress and posts RecordingDoneRunnable, so the button and flags reset after a save, a failure
 * or an interrupt.
 */
package net.solrovan.onvifer;

import android.widget.ImageButton;
import android.widget.TextView;

import net.solrovan.android.utility;

/**
 * Runs while a recording goes on, showing its length, and builds the MP4 once the record button
 * is pressed again or the screen is left.
 */
class RecordingStartRunnable extends Thread {
    final PlayVideoActivity activity;
    final TextView recordingStatus;
    final ImageButton buttonRecord;

    RecordingStartRunnable(PlayVideoActivity activity, TextView recordingStatus, ImageButton buttonRecord) {
        this.activity = activity;
        this.recordingStatus = recordingStatus;
        this.buttonRecord = buttonRecord;
    }

    @Override
    public void run() {
        try {
            final long start = System.currentTimeMillis();
            // A set pauseFlag ends the loop just as a cleared recordFlag does.
            while (activity.recordFlag.value && !activity.pauseFlag.value) {
                // Whole seconds since the loop began: 125400 ms gives 125, shown as "Recording
                // 2:05".
                final long seconds = (System.currentTimeMillis() - start) / 1000;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordingStatus.setText(String.format("Recording %d:%02d", seconds / 60, seconds % 60));
                    }
                });
                Thread.sleep(250);
            }
            // Runs on this worker thread; an exception from it, or an interrupt of the sleep, ends
            // in the catch and is shown to the user.
            activity.finishRecording(recordingStatus, activity.recordingStreamer, buttonRecord);
        } catch (Exception ex) {
            utility.logException(activity, "Exception in recording:", ex);
            utility.showMessage(activity, "Saving the video failed: " + ex.getMessage());
        } finally {
            utility.showProgress(activity, activity.progressStatus, "", false);
            activity.runOnUiThread(new RecordingDoneRunnable(activity, recordingStatus, buttonRecord));
        }
    }
}
