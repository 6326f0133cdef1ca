package net.solrovan.onvifer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.solrovan.onvifer.demo.R;

/**
 * Puts the record button and status back as they were before the recording.
 */
class RecordingDoneRunnable implements Runnable {
    final PlayVideoActivity a;
    final TextView recordingStatus;
    final ImageButton buttonRecord;

    RecordingDoneRunnable(PlayVideoActivity a, TextView recordingStatus, ImageButton buttonRecord) {
        this.a = a;
        this.recordingStatus = recordingStatus;
        this.buttonRecord = buttonRecord;
    }

    @Override
    public void run() {
        buttonRecord.setImageResource(R.drawable.ic_media_record);
        buttonRecord.setContentDescription("Record");
        recordingStatus.setVisibility(View.INVISIBLE);
        a.recordFlag.value = false;
        a.recordingStarted = false;
    }
}
