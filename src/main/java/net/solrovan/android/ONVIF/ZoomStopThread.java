/*
 * Polls the clock in 100 ms steps, then calls DeviceLookup.stopPtz for the profile and logs the
 * time elapsed since startTime. Any exception, including an interrupt while waiting, is reported,
 * and then no stop is sent.
 */
package net.solrovan.android.ONVIF;

import android.content.Context;

import java.util.Date;

import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.utility;

// Stop the zoom once a second has passed since the start time
final class ZoomStopThread extends Thread
{
    final Date startTime;
    final Context context;
    final ONVIFDevice device;
    final Profile profile;
    final Date requestTime;

    ZoomStopThread(Date startTime, Context context, ONVIFDevice device, Profile profile, Date requestTime)
    {
        this.startTime = startTime;
        this.context = context;
        this.device = device;
        this.profile = profile;
        this.requestTime = requestTime;
    }

    @Override
    public void run()
    {
        try
        {
            // If the thread starts 300 ms after startTime, it sleeps about seven times and sends
            // the stop near 1000 to 1100 ms; if startTime is already more than a second old, it
            // stops at once.
            while ((new Date().getTime() - startTime.getTime()) < 1000)
            {
                Thread.sleep(100);
            }
            //Stop the zoom
            DeviceLookup.stopPtz(context, device, profile, requestTime);
            utility.logWithTag("PTZ Performance", "Zoom Stop Response Time since  (ms) " + (new Date().getTime() - startTime.getTime()));
        }
        catch (Exception ex)
        {
            utility.reportError(context, "DoZoom() error in callSOAPServiceEx() 1: " + ex.getMessage());
        }
    }
}
