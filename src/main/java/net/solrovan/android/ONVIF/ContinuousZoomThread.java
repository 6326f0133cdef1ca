/*
 * Sends one ONVIF PTZ ContinuousMove request for zoom on its own thread, with the same request
 * shape and error filtering as the pan/tilt thread, and logs the start response time measured from
 * startTime. An empty errorBuilder text, or one of the known device errors in it, suppresses the
 * report of a null response.
 */
package net.solrovan.android.ONVIF;

import android.content.Context;

import java.util.Date;
import java.util.Locale;

import net.solrovan.android.ONVIF.ver10.schema.PTZSpeed;
import net.solrovan.android.ONVIF.ver20.ptz.ContinuousMoveResponse;
import net.solrovan.android.utility;

final class ContinuousZoomThread extends Thread
{
    final String address;
    final ONVIFDevice device;
    final String profileToken;
    final PTZSpeed velocity;
    final Date requestTime;
    final Context context;
    final StringBuilder errorBuilder;
    final Date startTime;

    ContinuousZoomThread(String address, ONVIFDevice device, String profileToken, PTZSpeed velocity, Date requestTime, Context context, StringBuilder errorBuilder, Date startTime)
    {
        this.address = address;
        this.device = device;
        this.profileToken = profileToken;
        this.velocity = velocity;
        this.requestTime = requestTime;
        this.context = context;
        this.errorBuilder = errorBuilder;
        this.startTime = startTime;
    }

    @Override
    public void run()
    {
        try
        {
            // ProfileToken and Velocity are the only parameters, and the user name and password
            // are taken from device; a null return means the call failed.
            ContinuousMoveResponse continuousMoveResponse = DeviceLookup.callSoapServiceWithErrors(ContinuousMoveResponse.class, "http://www.onvif.org/ver20/ptz/wsdl",
                "ContinuousMove",
                address,
                device.sUserName, device.sPassword, new SoapParam[]{
                    new SoapParam(profileToken,"ProfileToken"),
                    new SoapParam(velocity,"Velocity")
                 }, requestTime, context, errorBuilder);
            // Elapsed time is logged whether or not the call succeeded.
            utility.logWithTag("PTZ Performance", "Zoom Start Response Time (ms) " + (new Date().getTime() - startTime.getTime()));
            if (continuousMoveResponse != null)
                utility.logInfo("Continuous P/T successful response.");
            else if (errorBuilder.toString().toLowerCase(new Locale("en")).contains("not implemented") ||
                     errorBuilder.toString().toLowerCase(new Locale("en")).contains("not authorized") ||
                     errorBuilder.toString().toLowerCase(new Locale("en")).contentEquals("unable to connect to the nvt") ||
                     errorBuilder.toString().toLowerCase(new Locale("en")).contentEquals("empty response") ||
                     errorBuilder.toString().isEmpty())
            {
                // do nothing
            }
            else
                utility.reportError(context, "Failed to get correct response for ContinuousMove. Error: " + errorBuilder);
        }
        catch (Exception ex)
        {
            // Any exception from the call or the logging is reported here rather than escaping
            // run().
            utility.reportError(context, "DoZoom() error in callSOAPServiceEx() 1: " + ex.getMessage());
        }
    }
}
