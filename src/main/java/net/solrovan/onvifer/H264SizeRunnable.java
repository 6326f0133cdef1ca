/*
 * Sizes the surface view from the streamer's picture size and the display area's size. It returns
 * early while any of these is unknown (zero), so a call before layout or before the first picture
 * changes nothing.
 */
package net.solrovan.onvifer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.solrovan.android.ONVIF.RtspStreamer;
import net.solrovan.onvifer.demo.R;

/**
 * A surface has no scale type: it is sized to the picture's aspect, fitted inside the display
 * area (FIT_CENTER) or filling it and cropped (CENTER_CROP).
 */
class H264SizeRunnable implements Runnable {
    final PlayVideoActivity activity;

    H264SizeRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RtspStreamer streamer = activity.mediaStreamer;
        View display = activity.findViewById(R.id.relativelayoutDisplay);
        View surface = activity.findViewById(R.id.surfaceViewSolrovan);
        if (streamer == null || streamer.width == 0 || streamer.height == 0
                || display.getWidth() == 0 || display.getHeight() == 0) {
            return;
        }
        // For a 1280x720 picture in a 1920x1200 area, fitX is 1.5 and fitY about 1.667; FIT_CENTER
        // takes 1.5 and gives 1920x1080, CENTER_CROP takes 1.667 and gives about 2133x1200.
        float fitX = (float) display.getWidth() / streamer.width;
        float fitY = (float) display.getHeight() / streamer.height;
        // Every scale type other than CENTER_CROP is treated as fitting inside the area.
        float scale = activity.scaleType == ImageView.ScaleType.CENTER_CROP ? Math.max(fitX, fitY) : Math.min(fitX, fitY);
        ViewGroup.LayoutParams params = surface.getLayoutParams();
        params.width = Math.round(streamer.width * scale);
        params.height = Math.round(streamer.height * scale);
        surface.setLayoutParams(params);
    }
}
