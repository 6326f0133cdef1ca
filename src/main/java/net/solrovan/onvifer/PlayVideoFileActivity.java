/*
 * Plays a video in a VideoView from a local file path or a stream URI passed in the intent, with
 * standard playback controls. onCreate() sets the source and attaches the prepared and error
 * listeners. onResume() binds a MediaController and starts playback each time the page returns to
 * the front.
 */
package net.solrovan.onvifer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class PlayVideoFileActivity extends Activity {
    private MediaController mediaController;
    VideoView videoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video_file);

        try {
            Thread.sleep(100);
            videoView = (VideoView) findViewById(R.id.videoView);
            // file_path takes priority over video_uri; with neither extra, no source is set.
            if (getIntent().getStringExtra("file_path") != null) {
                // We have a file path
                videoView.setVideoURI(Uri.parse(getIntent()
                        .getStringExtra("file_path")));
            } else if (getIntent().getStringExtra("video_uri") != null) {
                // We have a URL (http, https, rtsp, etc.)
                videoView.setVideoURI(Uri.parse(getIntent()
                        .getStringExtra("video_uri")));
            }
            videoView.setOnPreparedListener(new VideoPreparedListener(this));
            videoView.setOnErrorListener(new VideoErrorListener(this));
        } catch (Exception exception) {

        }
    }

    @Override
    protected void onResume() {
        try {
            VideoView videoView =
                    (VideoView) findViewById(R.id.videoView);
            // A new controller is made on every resume and bound to the view before start() is
            // called.
            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            mediaController.show();
            videoView.start();
        } catch (Exception ex) {
            utility.logException(this, "Exception in onResume():", ex);
        }
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
