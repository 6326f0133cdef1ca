/*
 * Shows one bitmap in the session's image view unless paused. The first frame shown sets
 * bVideoStarted, which later runs use to wait before reconnecting and to decide whether audio is
 * stopped.
 */
package net.solrovan.android.ONVIF;

import android.graphics.Bitmap;

class FrameUpdateTask implements Runnable
{
    private final RtspStreamer session;
    private final Bitmap bitmap;

    FrameUpdateTask(RtspStreamer session, Bitmap bitmap)
    {
        this.session = session;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        if (!session.pauseFlag.value)
        {
            session.imageView.setImageBitmap(bitmap);
            if (!session.bVideoStarted)
            { //Turn off the message at first view capture only
                session.bVideoStarted = true;
                session.showStatus("");
            }
        }
    }


}
