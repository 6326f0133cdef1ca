/*
 * Called once the media scanner has indexed the file. It ignores the reported path and uri, shows
 * a message and opens PlayVideoFileActivity with the file's own path under "file_path".
 */
package net.solrovan.onvifer;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.android.utility;

/**
 * Once the new MP4 is in the media store, tells the user and plays it.
 */
class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {
    final PlayVideoActivity activity;
    final File file;

    MediaScanCallback(PlayVideoActivity activity, File file, RtspStreamer streamer) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        utility.showMessage(activity, "A new video has been saved to album Onvifer. You could see it in Gallery.");
        Intent intent = new Intent(activity, PlayVideoFileActivity.class);
        intent.putExtra("file_path", file.getPath());
        activity.startActivity(intent);
    }
}
