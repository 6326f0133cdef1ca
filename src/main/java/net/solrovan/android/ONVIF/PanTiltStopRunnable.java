package net.solrovan.android.ONVIF;

import android.content.Context;

import java.util.Date;

import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.utility;

/**
 * Stops the pan/tilt movement once a second has passed since the start time.
 */

final class PanTiltStopRunnable implements Runnable
{
    final Date startTime;
    final Context context;
    final ONVIFDevice device;
    final Profile profile;
    final Date requestTime;

    PanTiltStopRunnable(Date startTime, Context context, ONVIFDevice device, Profile profile, Date requestTime)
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
        // Any exception, including an interrupt before stopPtz, is reported, and then no stop is
        // sent.
        try
        {
            // This polls every 100 ms, so the stop goes out between 1000 and about 1100 ms after
            // startTime. If startTime is already a second old, it goes out at once.
            while ((new Date().getTime() - startTime.getTime()) < 1000)  // Still moving?
            {
                Thread.sleep(100);
            }
            DeviceLookup.stopPtz(context, device, profile, requestTime);
            utility.logInfo("Continuous P/T stop command has been sent.");
        }
        catch (Exception ex)
        {
            utility.reportError(context, "Continuous P/T stop error: " + ex.getMessage());
        }
    }
}
