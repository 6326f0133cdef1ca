/*
 * Screen that reads the device identifier from the "param" extra, sets the heading, and gives that
 * identifier to both profile buttons' click listeners, so the streaming JPEG and recording H264
 * buttons act on the same device.
 */
package net.solrovan.onvifer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class ConfigureMediaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_media);

        // getExtras() returns null when the launching intent has no extras, so this screen must be
        // started with a "param" extra.
        String sUID = getIntent().getExtras().getString("param");
        utility.setHeading(
                this,
                " > Configure Media");
        findViewById(R.id.buttonStreamingJPEGProfile).setOnClickListener(new StreamingJpegClickListener(this, sUID));
        findViewById(R.id.buttonRecordingH264Profile).setOnClickListener(new RecordingH264ClickListener(this, sUID));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.configure_media, menu);
        return true;
    }


}
