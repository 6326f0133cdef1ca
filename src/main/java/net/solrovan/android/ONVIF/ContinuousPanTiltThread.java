/*
 * Sends one ONVIF PTZ ContinuousMove request for pan/tilt on its own thread, built from a profile
 * token and a PTZSpeed, and then logs how long the call took, measured from startTime. The caller
 * supplies errorBuilder, and its text is read after the call to decide whether a null response is
 * reported or dropped silently. Nothing here stops the movement, so a separate stop command has to
 * follow.
 */
package net.solrovan.android.ONVIF;

import android.content.Context;

import java.util.Date;
import java.util.Locale;

import net.solrovan.android.ONVIF.ver10.schema.PTZSpeed;
import net.solrovan.android.ONVIF.ver20.ptz.ContinuousMoveResponse;
import net.solrovan.android.utility;

// Send continuous pan/tilt commands to the ONVIF device
final class ContinuousPanTiltThread extends Thread
{
    final String address;
    final ONVIFDevice device;
    final String profileToken;
    final PTZSpeed velocity;
    final Date requestTime;
    final Context context;
    final StringBuilder errorBuilder;
    final Date startTime;
    ContinuousPanTiltThread(String address, ONVIFDevice device, String profileToken, PTZSpeed velocity, Date requestTime, Context context, StringBuilder errorBuilder, Date startTime)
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
            // The request names the ver20 PTZ namespace, sends ProfileToken and Velocity as its
            // only parameters, and passes the device's stored user name and password; a null
            // result means the call failed.
            ContinuousMoveResponse continuousMoveResponse = DeviceLookup.callSoapServiceWithErrors(ContinuousMoveResponse.class,
                "http://www.onvif.org/ver20/ptz/wsdl", "ContinuousMove",
                address, device.sUserName, device.sPassword,
                new SoapParam[]{
                        new SoapParam(profileToken,"ProfileToken"),
                        new SoapParam(velocity,"Velocity")
                }, requestTime, context, errorBuilder);
            // Timing is logged before the response is checked, so it is recorded even when the
            // call failed; startTime, not requestTime, is the reference point.
            utility.logWithTag("PTZ Performance", "P/T Start Response Time (ms) " + (new Date().getTime() - startTime.getTime()));
            // If getPanTilt() yields null, the exception goes to the catch below and the response
            // check is skipped.
            utility.logInfo("Continuous P/T." + utility.newLine + "P/T Start Response Time (ms): " + (new Date().getTime() - startTime.getTime()) + utility.newLine + "Speed: x -" + velocity.getPanTilt().getX() + " y - " + velocity.getPanTilt().getY());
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
            utility.reportError(context, "MovePanTilt() error in callSOAPServiceEx() 1: " + ex.getMessage());
        }
    }
}
