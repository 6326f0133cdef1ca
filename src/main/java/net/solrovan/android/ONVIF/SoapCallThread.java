/*
 * Runs one ONVIF SOAP request on its own thread and, when it fails, leaves a readable message in
 * the shared ErrorHolder. run sends the envelope through the SoapTransport and retries only when a
 * call ends with an EOFException. Any other failure falls to outer catches that classify it by
 * exception type, by a parsed SOAP Reason element, or by keywords in the exception message or in
 * transport.response. bFlag is cleared on a general failure and set again only when a missing
 * namespace prefix is patched into the body. Every path ends by notifying threads that wait on the
 * transport.
 */
package net.solrovan.android.ONVIF;

import android.content.Context;

import java.io.EOFException;
import java.io.StringReader;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ErrorHolder;
import net.solrovan.android.utility;

import org.ksoap2.HeaderProperty;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Does a SOAP call in this thread and turns failures into readable messages.
 */
final class SoapCallThread extends Thread
{
    /**
     * Request handed to every transport.call attempt; the same object is reused across retries.
     */
    final org.ksoap2.serialization.SoapSerializationEnvelope envelope;
    final String url;
    /**
     * ONVIF method name, used only in logs, reports and the "does not support" text, and compared
     * with "GetPresets" for extra debug logging.
     */
    final String action;
    /**
     * Performs the HTTP exchange; after a failure its response field is read as the raw reply
     * text, and its monitor is notified when run ends.
     */
    final SoapTransport transport;
    /**
     * Receives the user-facing failure text in its message field; run never writes it on success,
     * so an earlier value stays.
     */
    final ErrorHolder result;
    /**
     * Only passed on to the utility reporting calls.
     */
    final Context context;
    /**
     * Shared flag: set false on any failure reaching the general Exception catch, and set true
     * only after a missing namespace declaration was injected into transport.response.
     */
    final BooleanFlag bFlag;

    /**
     * Stores references only; nothing is sent until the thread is started.
     */
    SoapCallThread(SoapTransport transport,String url, org.ksoap2.serialization.SoapSerializationEnvelope envelope,String action, Context context, ErrorHolder result, BooleanFlag bFlag){
        this.envelope = envelope;
        this.url = url;
        this.action = action;
        this.transport = transport;
        this.context = context;
        this.result = result;
        this.bFlag = bFlag;
    }
    @Override
    public void run() {

        // Every return below, and any exception that escapes, still passes through the finally
        // that notifies transport.
        try
        {
            // Three calls in the loop plus one after it, four in all; only EOFException repeats,
            // and any other exception leaves the loop at once for the outer catches.
            int numberOfTry = 3;
            boolean bFinishied = false;
            ArrayList<HeaderProperty> header = new ArrayList<>();
            // Asks the server to close the connection after each reply, so each attempt opens a
            // new one instead of reusing a connection that just failed.
            header.add(new HeaderProperty("Connection", "close"));
            for (int i=0;i<numberOfTry;i++)
            {
                try
                {
                    transport.call(url,envelope, header);
                    // Debug logging only for GetPresets, both after success and after each EOF
                    // failure.
                    if (action.equals("GetPresets"))
                        utility.logWithTag("debug","Method:"+action);
                    bFinishied = true;
                    break;
                }
                catch (EOFException ex)
                {
                    if (action.equals("GetPresets"))
                        utility.logWithTag("debug","Method:"+action);
                }
            }
            // Reached only after three EOFExceptions in a row.
            if (!bFinishied )
            {
                try
                {
                    // The fourth call's other exceptions still reach the outer catches like any
                    // earlier call's.
                    transport.call(url,envelope, header);//last attempt after the retries
                }
                catch (EOFException ex)
                {
                    // A final EOF is only reported; result.message stays unset and bFlag
                    // untouched.
                    utility.reportException(context, "EOFException for androidHttpTransport.call(). Method:" + action, ex);
                }
            }
            // Success, or an EOF already reported; either way no message is written.
            return;
        }
        catch (SocketTimeoutException stex)
        {
            // A timeout is only logged, so result.message stays as it was.
            utility.log("SocketTimeoutException");
            return;
        }
        catch (UnknownHostException e)
        {
            // These typed catches come before the general one, which would otherwise catch
            // UnknownHostException and ProtocolException as well.
            result.message = "Error: Unknown host.  Please ensure the address is correct.";
            return;
        }
        catch (ProtocolException e)
        {
            result.message = "The device does not understand this ONVIF request.  Is the device strictly ONVIF conformant?";
            return;
        }
        catch (Exception ex) {
            // Cleared first, so the flag reads false on every exit from this catch except the
            // namespace patch paths further down.
            bFlag.value= false;
            // With no response body only the exception message can be classified; with a body, the
            // body is parsed as XML first.
            if (transport.response==null) {
                // A null message offers no keywords, so the exception's toString is reported and
                // result.message is left unset.
                if (ex.getMessage() == null){
                    DeviceLookup.lastError = "Exception in androidHttpTransport.call() with null exception message. Exception: " + ex + " androidHttpTransport.responseDump is null";
                    utility.reportError(context, DeviceLookup.lastError);
                    utility.log(DeviceLookup.lastError);
                    return;
                }            else{
                    // The keyword tests below run in order and the first match wins;
                    // "java.io.IOException: HTTP status: 504" matches none of the earlier tests
                    // and yields "Gateway Timeout".
                    utility.log("Exception: " + ex.getMessage());

                    if (ex.getMessage().contains("ECONNRESET"))// ECONNRESET: ErrnoException: recvfrom failed: java.net.SocketPeer"
                    {
                        result.message = "Connection has been closed by the NVT";
                        return;
                    }

                    // Plain substring tests, so "403" matches anywhere in the message; an HTTP 500
                    // is also reported as a refusal here.
                    if (ex.getMessage().contains("403") || ex.getMessage().contains("HTTP status: 500") || ex.getMessage().contains("refused"))
                    {
                        result.message = "Connection has been refused by the NVT";
                        return;
                    }
                    if (ex.getMessage().contains("Connection reset"))
                    {
                        result.message = "Connection has been reset by the NVT";
                        return;
                    }


                    if (ex.getMessage().contains("HTTP status: 502"))
                    {
                        result.message = "Bad Gateway";
                        return;
                    }

                    // Reached only after the 500, 502 and other tests above all failed.
                    if (ex.getMessage().contains("HTTP status: 504"))// "java.io.IOException: HTTP status: 504
                    {
                        result.message = "Gateway Timeout";
                        return;
                    }

                    if (ex.getMessage().contains("BufferedInputStream is closed"))//java.io.IOException: BufferedInputStream is closed"
                    {
                        result.message = "Unable to connect to the NVT";
                        return;
                    }

                    // Gives the same user text as the closed-stream case above.
                    if (ex.getMessage().contains("Connection timed out") || ex.getMessage().contains("failed to connect") )// caused by: java.net.SocketTimeoutException: Connection timed out
                    {
                        result.message = "Unable to connect to the NVT";
                        return;
                    }



                    // Host failures caught as a generic exception end up with the same advice as
                    // the typed UnknownHostException catch.
                    if (ex.getMessage().contains("resolve host") || ex.getMessage().contains("route to host")) //java.net.UnknownHostException: Unable to resolve host
                    {
                        result.message = "Error: cannot resolve the host.  Please check the address.";
                        return;
                    }

                    if (ex.getMessage().contains("sendto failed: EPIPE (Broken pipe)"))
                    {
                        result.message = "Error: the device cannot understand the command (Broken pipe).";
                        return;
                    }                    DeviceLookup.lastError = "Exception in androidHttpTransport.call().  androidHttpTransport.responseDump is null.";
                    utility.reportException(context, DeviceLookup.lastError,ex);
                    result.message = "Error: " + ex.getMessage();
                    return;
                }
            }
            else
            {
                // A reply body arrived despite the exception, for instance a SOAP fault or an HTML
                // page; it is logged in full before being classified.
                utility.log(transport.response);
                try
                {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    // Namespace awareness lets getElementsByTagNameNS with "*" find Reason under
                    // any prefix, such as SOAP-ENV:Reason.
                    documentBuilderFactory.setNamespaceAware(true);
                    DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(transport.response));
                    Document doc = builder.parse(is);

                    NodeList nodes = doc.getElementsByTagNameNS("*", "Reason");///SOAP-ENV:Reason
                    // Its text is taken only when exactly one Reason exists; with none or several,
                    // the code falls back to keyword tests on the body, then on the exception
                    // message.
                    if (nodes == null || nodes.getLength() != 1)
                    {
                        //<?xml version="1.0" encoding="UTF-8"?><SOAP-ENV:Envelope xmlns:SOAP-ENV="http://www.w3.org/2003/05/soap-envelope"><SOAP-ENV:Header><wsa5:Action>http://www.onvif.org/ver10/events/wsdl/PullPointSubscription/PullMessagesFaultResponse</wsa5:Action><wsa5:MessageID>urn:uuid:17343de0-80ee-f36b-7a5e-572911eae9a3</wsa5:MessageID><wsa5:To>http://www.w3.org/2005/08/addressing/anonymous</wsa5:To></SOAP-ENV:Header><SOAP-ENV:Body><SOAP-ENV:Fault><SOAP-ENV:Code><SOAP-ENV:Value>SOAP-ENV:Sender</SOAP-ENV:Value><SOAP-ENV:Subcode><SOAP-ENV:Value>ter:InvalidArgVal</SOAP-ENV:Value><SOAP-ENV:Subcode><SOAP-ENV:Value>ter:NoToken</SOAP-ENV:Value></SOAP-ENV:Subcode></SOAP-ENV:Subcode></SOAP-ENV:Code><SOAP-ENV:Reason><SOAP-ENV:Text xml:lang="en">No such PullPoint</SOAP-ENV:Text></SOAP-ENV:Reason></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>
                        if (transport.response.contains("NotAuthorized") || transport.response.contains("FailedAuthentication") || ex.getMessage().contains("HTTP status: 401") || transport.response.contains("not allowed"))
                        {
                            // Authentication is tested first, so a body with both NotAuthorized
                            // and "not found" is still reported as unauthorized.
                            result.message = "Unauthorized. Please check the user name and password.";
                            return;
                        }

                        // Substring tests: "Bad Reques" also matches "Bad Request", and "405"
                        // matches anywhere in the body, not just in a status line.
                        if (transport.response.contains("ActionNotSupported") || transport.response.contains("unsupported") || transport.response.contains("Bad Reques") || transport.response.contains("405"))
                        {
                            result.message = "Not supported.";
                            return;
                        }


                        // Matches an InvalidArgVal subcode anywhere in the body.
                        if (transport.response.contains("InvalidArgVal")){
                            result.message = "Wrong parameter.";
                            return;
                        }

                        if (transport.response.contains(("alert("))) {
                            // Lazy match up to the first closing parenthesis: a body with
                            // <script>alert("Busy")</script> yields alert("Busy"). A bare alert()
                            // with no later ")" does not match, because .+? needs at least one
                            // character before the closing parenthesis.
                            Matcher m = Pattern.compile("alert\\(.+?\\)").matcher(transport.response);
                            if (m.find()) {
                                result.message  = m.group(0);
                            } else {
                                // The alert text could not be cut out, so a generic message is
                                // shown and the whole body is reported.
                                result.message = "Unable to connect to the NVT";
                                DeviceLookup.lastError = "Exception in androidHttpTransport.call(): " + ex.getMessage() + " Unable to extract the alert message. Response: " + transport.response;
                                utility.reportError(context,DeviceLookup.lastError);
                            }
                            return;
                        }


                        // Lower-casing lets "Not Found" and "NOT FOUND" match too; a 503 anywhere
                        // in the exception message gives the same text.
                        if (transport.response.toLowerCase().contains("not found") || ex.getMessage().contains("HTTP status: 401") || ex.getMessage().contains("503")) //ession=null, context=null, ithoutSummary Message: HTTP request failed, HTTP status: 401 responseMessage=Unauthorized refference=null]
                        {
                            result.message = "ONVIF service not found";
                            return;
                        }

                        // From here on only the exception message is tested, for a body that
                        // matched no keyword above.
                        if (ex.getMessage().contains("ECONNRESET"))// ECONNRESET: ErrnoException: recvfrom failed: java.net.SocketPeer"
                        {
                            result.message = "Connection has been closed by the NVT";
                            return;
                        }

                        if (ex.getMessage().contains("403"))
                        {
                            result.message = "Connection has been refused by the NVT";
                            return;
                        }
                        // A 404 gives the same text as the "not found" body test above.
                        if (ex.getMessage().contains("HTTP status: 404"))
                        {
                            result.message = "ONVIF service not found";
                            return;
                        }
                        if (ex.getMessage().contains("HTTP status: 500"))
                        {
                            result.message = "Connection has been refused by the NVT";
                            return;
                        }
                        if (ex.getMessage().contains("HTTP status: 502"))
                        {
                            result.message = "Bad Gateway.";
                            return;
                        }
                        if (ex.getMessage().contains("HTTP status: 501"))
                        {
                            result.message = "Not implemented.";
                            return;
                        }
                        // The pull parser reports this when the reply does not begin with a SOAP
                        // 1.2 Envelope, for example when it is an XHTML page.
                        if (ex.getMessage().contains("expected: START_TAG {http://www.w3.org/2003/05/soap-envelope}Envelope")) //Unexpected error - org.xmlpull.v1.XmlPullParserException: expected: START_TAG {http://www.w3.org/2003/05/soap-envelope}Envelope and not http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd (position: START_TAG <http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd>html@2:1 in java.io.InputStreamReader@44d22478)
                        {
                            result.message = "Non-ONVIF response.  The device may be not ONVIF conformant or the ONVIF services use a different port.";
                            return;
                        }
                        // Nothing matched: the full exception message and body are reported and a
                        // generic text is shown.
                        DeviceLookup.lastError = "Exception in androidHttpTransport.call(): " + ex.getMessage() + " Response: " + transport.response;
                        utility.reportError(context,DeviceLookup.lastError);
                        result.message = "Unable to connect to the NVT";
                    }
                    else
                    {
                        // A SOAP 1.2 Reason wraps a Text element, so the first child's text is
                        // used; the PullPoint fault quoted above yields "No such PullPoint". A
                        // Reason with no children falls back to its own text content.
                        if (nodes.item(0).getChildNodes().getLength()>0)
                            result.message = nodes.item(0).getChildNodes().item(0).getTextContent();
                        else
                            result.message = nodes.item(0).getTextContent();
                        return;
                    }
                }
                catch (Exception parseEx)
                {
                    // Any failure inside the try above lands here, most often a body that is not
                    // well-formed XML. The raw body is tested in order, first match wins, and
                    // "404" and "502" match anywhere; an HTML page titled "404 Not Found" gives
                    // the first message.
                    if (transport.response.contains("404") ||  transport.response.toLowerCase().contains("not found") ||  transport.response.toLowerCase().contains("502")) //<html><head><title>404 Not Found</title></head><body><h1>Not Found</h1><p>The requested URL /onvif/device_service was not found on this server.</p></body></html>"
                    {
                        result.message = "Error in requesting ONVIF service. The device may not support ONVIF.";
                        return;
                    }
                    if (transport.response.contains("Please Authenticate"))
                    {
                        result.message = "Error in requesting ONVIF service. The devices asks for authentication.";
                        return;
                    }
                    // Only the text is set; this reply is not parsed any further.
                    if (transport.response.contains("GetServicesResponse"))
                    {
                        result.message = "GetServicesResponse is yet to be handled.";
                        return;
                    }

                    // Bare substring tests on status numbers; 404 and 502 were already handled
                    // above, so only other bodies containing 400 or 500 reach these.
                    if (transport.response.contains("400")){
                        result.message = "Bad request probably due to wrong URL";
                        return;
                    }
                    if (transport.response.contains("500")){
                        result.message = "Connection has been refused by the NVT";
                        return;
                    }
                    if (transport.response.contains("An error was discovered processing")){
                        result.message = "The NVT is unable to process the ONVIF request.";
                        return;
                    }
                    if (transport.response.contains("Method Not Implemented")){
                        result.message = "The NVT has not implemented the ONVIF method.";
                        return;
                    }

                    // An empty or all-whitespace body reaches this point, because it contains none
                    // of the keywords tested before.
                    if (transport.response.trim().isEmpty()){
                        result.message = "Error in requesting ONVIF service: empty response.";
                        return;
                    }

                    // Upper-casing makes the DOCTYPE test case-insensitive, so <!doctype html>
                    // matches as well.
                    if (transport.response.toUpperCase().contains("!DOCTYPE HTML")){
                        result.message = "Failed to get an ONVIF response. Got an HTML page instead.";
                        return;
                    }

                    // Detects a reply cut off inside its closing tag, one that ends with
                    // "SOAP-ENV:Envelo" after trimming.
                    if (transport.response.trim().endsWith("SOAP-ENV:Envelo")){
                        result.message = "Partial ONVIF response has been received.";
                        return;
                    }

                    if (transport.response.trim().toLowerCase().contains("not support")){
                        // With action GetPresets this reads "The device does not support:
                        // GetPresets".
                        result.message = "The device does not support: " + action;
                        return;
                    }


                    // Each branch handles one undeclared prefix named by the parser, and only when
                    // the body does not already declare it; the else-if chain patches at most one
                    // prefix per run.
                    if (parseEx.getMessage() != null) {
                        if (parseEx.getMessage().contains("undefined prefix: wsa5") && !transport.response.contains("wsa5=")) //SOAP-ENV:Sender:undefined prefix: wsa5
                        {
                            try
                            {
                                transport.response = transport.response.replaceFirst("Envelope ", "Envelope xmlns:wsa5=\"http://www.w3.org/2005/08/addressing\" ");
                                bFlag.value = true;
                            } catch (Exception prefixEx) {
                                utility.reportException(context, "Exception in coping with undefined prefix: wsa5:",prefixEx);
                            }
                        } else if (parseEx.getMessage().contains("undefined prefix: wsse") && !transport.response.contains("wsse=")) {


                            try {
                                // Same insertion as the wsa5 case, for the wsse prefix.
                                transport.response = transport.response.replaceFirst("Envelope ", "Envelope xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2003/06/secext\" ");
                                bFlag.value = true;
                            } catch (Exception prefixEx) {
                                utility.reportException(context, "Exception in coping with undefined prefix: wsse:",prefixEx);
                            }

                        } else if (parseEx.getMessage().contains("undefined prefix: wsu") && !transport.response.contains("wsu=")) {

                            try {
                                // Same insertion, for the wsu prefix.
                                transport.response = transport.response.replaceFirst("Envelope ", "Envelope xmlns:wsu=\"http://schemas.xmlsoap.org/ws/2003/06/utility\" ");
                                bFlag.value = true;
                            }
                            catch (Exception prefixEx)
                            {
                                utility.reportException(context, "Exception in coping with undefined prefix: wsu:",prefixEx);
                            }

                        } else if (parseEx.getMessage().contains("undefined prefix: trv") && !transport.response.contains("trv=")) {

                            try {
                                // Same insertion, for the trv prefix.
                                transport.response = transport.response.replaceFirst("Envelope ", "Envelope xmlns:trv=\"http://www.onvif.org/ver10/receiver/wsdl\" ");
                                bFlag.value = true;
                            }
                            catch (Exception prefixEx)
                            {
                                utility.reportException(context, "Exception in coping with undefined prefix: trv:",prefixEx);
                            }

                        } else {
                            // A parse failure no rule covers: the body and exception are reported
                            // and a generic decode error is shown.
                            DeviceLookup.lastError = "Exception in parsing response message in androidHttpTransport.call(). \r\n Response: " + transport.response;
                            utility.reportException(context, DeviceLookup.lastError,parseEx);
                            result.message= "Unable to decode the respone from to the NVT";
                        }
                    }
                    else //exception message null
                    {
                        // No parser message to inspect, so the same report and text as the
                        // unmatched case above are used.
                        DeviceLookup.lastError = "Exception in parsing response message in androidHttpTransport.call(). \r\n Response: " + transport.response;
                        utility.reportException(context, DeviceLookup.lastError,parseEx);
                        result.message= "Unable to decode the respone from to the NVT";
                    }
                }

            }
        }
        finally {
            // notify must be called while holding the transport's monitor, or it throws
            // IllegalMonitorStateException; it wakes one thread waiting on transport, after every
            // exit from run.
            synchronized(transport) {
                transport.notify();
            }

        }
    }
}
