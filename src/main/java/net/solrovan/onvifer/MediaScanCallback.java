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
    final PlayVideoActivity a;
    final File file;

    MediaScanCallback(PlayVideoActivity a, File file, RtspStreamer streamer) {
        this.a = a;
        this.file = file;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        utility.showMessage(a, "A new video has been saved to album Onvifer. You could see it in Gallery.");
        Intent intent = new Intent(a, PlayVideoFileActivity.class);
        intent.putExtra("file_path", file.getPath());
        a.startActivity(intent);
    }
}
