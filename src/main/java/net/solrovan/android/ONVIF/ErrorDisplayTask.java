/*
 * Runnable posted to the UI thread that shows one status text through utility.showMessage, in the
 * activity and container of its FrameSource.
 */
package net.solrovan.android.ONVIF;

import net.solrovan.android.utility;

class ErrorDisplayTask implements Runnable
{
    final FrameSource frameSource;
    final String status;

    ErrorDisplayTask(FrameSource frameSource, String message)
    {
        this.frameSource = frameSource;
        this.status = message;
    }

    @Override
    public void run()
    {
        utility.showMessage(this.frameSource.activity, this.frameSource.container, this.status, true);

    }
}
