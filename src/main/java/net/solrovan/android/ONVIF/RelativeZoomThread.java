/*
 * Sends one ONVIF PTZ RelativeMove request on its own thread with a profile token and a PTZVector
 * translation, and reports a null response or any exception through utility.reportError.
 */
package net.solrovan.android.ONVIF;

import android.content.Context;

import java.util.Date;

import net.solrovan.android.ONVIF.ver10.schema.PTZVector;
import net.solrovan.android.ONVIF.ver20.ptz.RelativeMoveResponse;
import net.solrovan.android.utility;

final class RelativeZoomThread extends Thread
{
    final String address;
    final ONVIFDevice device;
    final String profileToken;
    final PTZVector translation;
    final Date requestTime;
    final Context context;

    RelativeZoomThread(String address, ONVIFDevice device, String profileToken, PTZVector translation, Date requestTime, Context context)
    {
        this.address = address;
        this.device = device;
        this.profileToken = profileToken;
        this.translation = translation;
        this.requestTime = requestTime;
        this.context = context;
    }

    @Override
    public void run()
    {
        try
        {
            // Only ProfileToken and Translation are sent, with the user name and password taken
            // from device; a null result means the call failed.
            RelativeMoveResponse relativeMoveResponse = (RelativeMoveResponse) DeviceLookup.callSoapService(RelativeMoveResponse.class, "http://www.onvif.org/ver20/ptz/wsdl",
                    "RelativeMove",
                    address, device.sUserName,
                    device.sPassword, new SoapParam[]{
                            new SoapParam(profileToken,"ProfileToken"),
                            new SoapParam(translation,"Translation")
                    }, requestTime,context);
            // Every null response is reported, since there is no error text here to filter out
            // known device errors.
            if (relativeMoveResponse == null)
                utility.reportError(context, "Failed to get correct response for RelativeMove");
        }
        catch (Exception ex)
        {
            // Exceptions are reported rather than thrown out of run().
            utility.reportError(context, "Zoom() error in callSOAPServiceEx() 1: " + ex.getMessage());
        }
    }
}
