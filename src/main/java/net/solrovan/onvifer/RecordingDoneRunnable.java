/*
 * Posted to the UI thread when a recording thread ends, whether it saved or failed; resets the
 * record button's icon and description, hides the status text and clears both recording flags.
 */
package net.solrovan.onvifer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.solrovan.onvifer.demo.R;

/**
 * Puts the record button and status back as they were before the recording.
 */
class RecordingDoneRunnable implements Runnable {
    final PlayVideoActivity activity;
    final TextView recordingStatus;
    final ImageButton buttonRecord;

    RecordingDoneRunnable(PlayVideoActivity activity, TextView recordingStatus, ImageButton buttonRecord) {
        this.activity = activity;
        this.recordingStatus = recordingStatus;
        this.buttonRecord = buttonRecord;
    }

    @Override
    public void run() {
        buttonRecord.setImageResource(R.drawable.ic_media_record);
        buttonRecord.setContentDescription("Record");
        recordingStatus.setVisibility(View.INVISIBLE);
        // Both flags are cleared here, after the polling thread has already left its loop.
        activity.recordFlag.value = false;
        activity.recordingStarted = false;
    }
}
