/*
 * Looks up the cell's saved device by its UID, hides the cell's video surface so only the picture
 * view is used, and then runs an MJPEG player on this same thread until the cell's shared stop
 * flag is set.
 */
package net.solrovan.onvifer;

import android.view.View;
import android.widget.ImageView;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.MjpegPlayer;
import net.solrovan.onvifer.demo.R;

/**
 * Plays an MJPEG device in a cell's picture until the cell's stop flag is set.
 */
class MjpegStreamTask extends Thread {
    final MultiViewActivity activity;
    final MultiViewCell cell;
    final ImageView iv;
    final BooleanFlag stopFlag;

    MjpegStreamTask(MultiViewActivity activity, MultiViewCell cell, ImageView iv) {
        this.activity = activity;
        this.cell = cell;
        this.iv = iv;
        stopFlag = cell.stopFlag;
    }

    @Override
    public void run() {
        // When no stored device matches the cell's UID, the thread ends without touching the
        // cell's views.
        DeviceInfo di = DeviceLookup.findDevice(activity.deviceList, cell.streamInfo.sUID);
        if (di == null)
            return;
        // View changes must be posted to the UI thread; OnvifStreamWatcher is what shows this
        // surface again, and only for H.264 streams.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cell.layout.findViewById(R.id.surfaceViewSolrovan).setVisibility(View.GONE);
            }
        });
        // Each cell gets an equal share of the screen: 1080 pixels wide with 2 columns gives w =
        // 540. A column or row count of zero throws ArithmeticException here.
        int w = activity.getResources().getDisplayMetrics().widthPixels / activity.configuration.iColumnCount;
        int h = activity.getResources().getDisplayMetrics().heightPixels / activity.configuration.iRowCount;
        // run() is called directly, so the player works on this thread and this thread ends only
        // when it returns; the two new flags are held by nothing else and stay false.
        new MjpegPlayer(activity, di.sAddress, di.sUserName, di.sPassword, iv, cell.layout, stopFlag,
                new BooleanFlag(false), new BooleanFlag(false), w, h).run();
    }
}
