/*
 * Posted to the UI thread by MjpegFrameListener to show the owner's current frame in its
 * ImageView.
 */
package net.solrovan.android.ONVIF;

import net.solrovan.android.utility;

//Do the UI update
class ImageUpdateRunnable implements Runnable {

    final MjpegFrameListener listener;

    ImageUpdateRunnable(MjpegFrameListener listener) {
        this.listener = listener;
    }

    //Update the bitmap
    @Override
    public void run() {
        try {
            // currentFrame is read when this runs, so a frame stored after the post is the one
            // shown.
            listener.owner.imageView.setImageBitmap(listener.owner.currentFrame);
        } catch (Exception ex) {
            utility.reportException(listener.owner.activity, "Exception in playMJPEGVideo:", ex);
        }
    }
}
