/*
 * Runs one streaming session. It resets the shared RtspStreamer state and connects a TCP socket to
 * the device. For HTTP transport it then sends an RTSP-over-HTTP tunnelling GET; for any other
 * transport it calls sendSetupRTP, first binding UDP port pairs unless the transport is TCP. A
 * StreamReadingTask thread fills a StreamBuffer from the socket while this thread polls it,
 * passing complete frames to processStreamBuffer and opening recording files when the switch turns
 * on. Both loops end when iSessionCount moves past this run's number, bStop is set or the socket
 * closes. The finally block then sends TEARDOWN if a session ID exists, closes the socket, stops
 * audio and sets the final status.
 */
package net.solrovan.android.ONVIF;

import android.content.Context;
import android.media.AudioTrack;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.UUID;

import net.solrovan.android.StreamBuffer;
import net.solrovan.android.utility;

class DataReceivingTask implements Runnable
{
    final RtspStreamer session;

    DataReceivingTask(RtspStreamer session)
    {
        this.session = session;
    }

    @Override
    public void run()
    {
        Socket socket = new Socket();
        try
        {
            session.bRtspChannelReady = false;
            // This run's number comes from the shared counter. Any later run, or the reader's
            // timeout path, increments iSessionCount, and both this loop and the reader loop then
            // see a mismatch and exit.
            int sessionNumber = ++session.iSessionCount;
            RtspStreamer.bStaticStreamState = false;
            session.bStreamState = false;
            session.bConnecting = true;
            session.bSessionState = false;
            session.iCSeq = 0;
            session.sessionItems.clear();

            // bVideoStarted is still true if an earlier run showed a frame, so this gives that run
            // a second to see the new session number and wind down.
            if (session.bVideoStarted)
            {
                session.showStatus("Waiting for the end of the previous stream...");
                Thread.sleep(1000);
            }
            session.bVideoStarted = false;
            utility.logDebug("Debug for StackOverflow question:", "Entered instantiateDataReceivingSocket");
            session.showStatus("Connecting to the RTSP server...");
            socket.setReuseAddress(true);
            // The 10 second read timeout applies to every blocking read on this socket, including
            // reads made from the reader thread.
            socket.setSoTimeout(10000);
            socket.setReceiveBufferSize(262144);
            try
            {
                socket.connect(new InetSocketAddress(InetAddress.getByName(session.uri.getHost()), session.iPort), 6000);
            }
            catch (Exception ex)
            {
                // Boolean.TRUE.equals treats a null flag as not established. A connect failure
                // after streaming had worked leads to a reconnect after 3 seconds; a failure on a
                // first attempt ends the session through fail().
                if (Boolean.TRUE.equals(session.bStreamingEstablished))
                {
                    session.showStatus("Lost connection to " + session.uri.getHost() + " at port: " + session.iPort + utility.sNewLine + "Trying to reconnect...");
                    Thread.sleep(3000);
                    session.reconnect();
                    return;
                }
                else
                {
                    session.fail("Unable to connect to " + session.uri.getHost() + " at port: " + session.iPort);
                    return;
                }
            }
            session.bConnecting = false;

            if ("HTTP".equals(session.sTransport))
            {
                // A random UUID with its hyphens removed gives a 32 character hex cookie that
                // identifies this tunnel on the server.
                session.sSessionCookie = (UUID.randomUUID().toString()).replace("-", "");
                session.outputStreamHttp = socket.getOutputStream();
                String httpRequest = "GET " + session.sPath + " HTTP/1.0\r\n";
                httpRequest += "User-Agent: BST\r\n";
                httpRequest += "x-sessioncookie: " + session.sSessionCookie + "\r\n";
                httpRequest += "Pragma: no-cache\r\n";
                httpRequest += "Cache-Control: no-cache\r\n";
                httpRequest += "Accept: application/x-rtsp-tunnelled\r\n";

                // The Authorization header is added only when both user and password are set. For
                // Digest it also needs a stored challenge, so a first attempt without one goes out
                // unauthenticated.
                if (session.sUser != null && session.sPassword != null)
                {
                    switch (session.httpAuthenticationMethod)
                    {
                        case None:
                            break;
                        case Basic:
                            httpRequest += "Authorization: Basic " + Base64.encodeToString((session.sUser + ":" + session.sPassword).getBytes(), Base64.NO_WRAP) + "\r\n";
                            break;

                        case Digest:
                            if (session.digestChallenge != null)
                            {
                                // The post-increment makes each Digest request use a fresh nonce
                                // count.
                                httpRequest += utility.getDigestAuthorization(session.sUser, session.sPassword, session.digestChallenge, session.iNonceCount++, session.sPath, "GET") + "\r\n";

                            }
                            break;
                        default:
                            utility.logError(session.activity, "Unhandled HTTPAuthenticationMethod:" + session.httpAuthenticationMethod);
                            break;
                    }

                }
                // The empty line ends the HTTP header block; no body follows.
                httpRequest += "\r\n";
                session.outputStreamHttp.write(httpRequest.getBytes());
            }
            else
            {
                // Any transport that is neither HTTP nor TCP is treated as UDP.
                if (!"TCP".equals(session.sTransport))
                { //UDP
                    closeSocket(session.udpVideoRtp);
                    closeSocket(session.udpVideoRtcp);
                    closeSocket(session.udpAudioRtp);
                    closeSocket(session.udpAudioRtcp);
                    // Find the even number local port to be used for the subsequent connection,
                    // with its next number (odd) available locally as well, as needed by RTCP.
                    // Each socket that doesn't fit is closed before the next try.
                    for (int i = 0; i < 100; i++)
                    {
                        closeSocket(session.udpVideoRtp);
                        session.udpVideoRtp = new DatagramSocket();
                        int port = session.udpVideoRtp.getLocalPort();
                        // For example, if the system picks 50000, the RTCP socket binds 50001 and
                        // the search stops. An odd port, or an even one whose successor is taken,
                        // sends the loop round again, closing that socket at the top. After 100
                        // misses the last RTP socket stays open and the RTCP field is left
                        // unassigned here.
                        if (port % 2 == 0)
                        {
                            if (utility.isPortAvailable(port + 1))
                            {
                                session.udpVideoRtcp = new DatagramSocket(++port);
                                break;
                            }
                        }
                    }
                    for (int j = 0; j < 100; j++)
                    {
                        closeSocket(session.udpAudioRtp);
                        session.udpAudioRtp = new DatagramSocket();
                        int port = session.udpAudioRtp.getLocalPort();

                        if (port % 2 == 0)
                        {
                            if (utility.isPortAvailable(port + 1))
                            {
                                session.udpAudioRtcp = new DatagramSocket(++port);

                                break;
                            }
                        }
                    }
                    // A missing RTCP socket is only reported; setup continues with whatever
                    // sockets exist.
                    if (session.udpVideoRtcp == null || session.udpAudioRtcp == null)
                    {
                        utility.logError(session.activity, "Unable to find the needed free ports for all UDP channels.");
                        session.showStatus("Unable to find the needed free ports for all UDP channels.");
                    }

                    if (session.udpVideoRtp != null)
                    {

                        session.UDPReceivingStart(session.udpVideoRtp, RtpStreamType.VideoRTP);
                        utility.logDebug("Debug", "Video RTP UDP Port:" + session.udpVideoRtp.getLocalPort());
                    }
                    if (session.udpVideoRtcp != null)
                    {
                        // Scaling Math.random() by 2147483647 and casting gives an SSRC from 0 to
                        // 2147483646, so it is never negative.
                        session.iRtcpSsrc = (int) (Math.random() * 2147483647);
                        utility.logDebug("Debug", "Video RTCP UDP Port:" + session.udpVideoRtcp.getLocalPort());
                        session.UDPReceivingStart(session.udpVideoRtcp, RtpStreamType.VideoRTPCP);
                    }
                    if (session.udpAudioRtp != null)
                    {
                        session.UDPReceivingStart(session.udpAudioRtp, RtpStreamType.AudioRTP);
                    }
                    if (session.udpAudioRtcp != null)
                    {
                        session.UDPReceivingStart(session.udpAudioRtcp, RtpStreamType.AudioRTPCP);
                    }


                }
                // The channel is flagged ready and its output stream is stored before sendSetupRTP
                // runs, so the request goes over this socket.
                session.bRtspChannelReady = true;
                session.outputStreamRtsp = socket.getOutputStream();
                session.sendSetupRTP();

            }
            InputStream inputStream = socket.getInputStream();
            session.lStartNanoTime = System.nanoTime();
            session.lReceivedCount = 0;
            session.lProcessedCount = 0;
            StreamBuffer streamBuffer = new StreamBuffer(262144, session.activity);
            // Start a thread reading the streaming data
            session.lLastDataTime = Long.MAX_VALUE;
            // The reader thread and this loop share streamBuffer. The reader fills it and this
            // loop consumes it when bFrameReady is set.
            new Thread(new StreamReadingTask(this, sessionNumber, socket, streamBuffer, inputStream)).start();
            ArrayList<byte[]> mjpegBuffer = new ArrayList<>();
            while (true)
            {
                if (session.bStop || sessionNumber != session.iSessionCount || socket.isClosed())
                {
                    session.showStatus("Data processing session ended normally.");
                    return;
                }
                if (session.recordingSwitch != null)
                { //recording
                    // Turning the switch off while recording ends the whole session, so the
                    // finally block's TEARDOWN and cleanup run.
                    if (session.bRecording && !session.recordingSwitch.value)
                    { // The recording has been switched off, which ends this session
                        session.showStatus("Data processing session ended normally.");
                        return;
                    }
                    // The switch turning on opens four files in the app's private Temp directory:
                    // object streams for the video and audio indexes, and buffered streams for
                    // their data.
                    if (!session.bRecording && session.recordingSwitch.value)
                    {
                        try
                        {
                            File tempDir = session.activity.getDir("Temp", Context.MODE_PRIVATE);
                            File videoIndexFile = new File(tempDir, session.sVideoIndexFile);
                            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(videoIndexFile));
                            session.oosVideoIndex = new ObjectOutputStream(outputStream);
                            File videoDataFile = new File(tempDir, session.sVideoDataFile);

                            session.bosVideoData = new BufferedOutputStream(new FileOutputStream(videoDataFile));
                            File audioIndexFile = new File(tempDir, session.sAudioIndexFile);
                            outputStream = new BufferedOutputStream(new FileOutputStream(audioIndexFile));
                            session.oosAudioIndex = new ObjectOutputStream(outputStream);
                            File audioDataFile = new File(tempDir, session.sAudioDataFile);
                            session.bosAudioData = new BufferedOutputStream(new FileOutputStream(audioDataFile));
                        }
                        catch (Exception ex)
                        {
                            session.sRecordingError = "Error in crating a temp file for recording: " + ex.getMessage();
                            utility.logError(session.activity, session.sRecordingError);
                            // Turning the switch off on failure makes the next line keep
                            // bRecording false. Later iterations do not retry unless the switch is
                            // turned on again.
                            session.recordingSwitch.value = false;
                        }
                    }
                    session.bRecording = session.recordingSwitch.value;
                }
                // With no complete frame ready, the loop polls every 100 ms.
                if (streamBuffer.bFrameReady)
                { // A complete frame is in the buffer
                    session.processStreamBuffer(streamBuffer, mjpegBuffer);
                } else
                    Thread.sleep(100);
            }

        }
        catch (SocketTimeoutException e)
        {
            // SocketTimeoutException is a subclass of IOException, so it must be caught first to
            // get this handling. The timeout flag is set only when the failure comes after the
            // connect phase.
            if (!session.bConnecting)
            {
                session.timeoutFlag.value = true;
                utility.logDebug("Debug", "Timed out: " + e.getMessage());
            }
            session.showStatus("Error: SocketTimeoutException");
            session.bStreamingEstablished = false;
        }
        catch (IOException e)
        {
            // Common network failures, matched by substrings of the message, are logged at debug
            // level; anything else is logged as an error.
            if (e.getMessage().contains("Connection refused") || e.getMessage().contains("ECONNRESET") || e.getMessage().contains("EHOSTUNREACH") || e.getMessage().contains("Socket closed") || e.getMessage().contains("ETIMEDOUT"))
            {
                utility.logDebug("Debug", "instantiateDataReceivingSocket() IOException: " + e.getMessage());
            } else
            {
                utility.logError(session.activity, "IOException ininstantiateDataReceivingSocket() :" + e.getMessage());
            }
            session.showStatus("Error: " + e.getMessage());
            utility.logMessage(session.activity, "Error in establishing a communication channel with the device:" + e.getMessage());
            session.bStreamingEstablished = false;
        }
        catch (Exception ex)
        {
            utility.logDebug("Debug", "instantiateDataReceivingSocket() exception: " + ex.getMessage());
            session.showStatus("Error: " + ex.getMessage());

            utility.logError(session.activity, "Exception in instantiateDataReceivingSocket() :" + ex.getMessage());
            session.bStreamingEstablished = false;
        }
        finally
        {
            try
            {
                // TEARDOWN is sent only when both the RTSP URL and a session ID are known. The
                // post-increment consumes one CSeq for it.
                if ((session.sRtspUrl != null) && (session.sSessionId != null))
                {
                    String strHeader = "TEARDOWN " + session.sRtspUrl + " RTSP/1.0";
                    String strOptions = "Session: " + session.sSessionId;
                    session.submitRequest(strHeader, session.iCSeq++, strOptions, "TEARDOWN");

                } else
                    session.showStatus("Data processing session final cleaning without TEARDOWN");
                Thread.sleep(300); //Some time for TEARDOWN to come through
                if (socket != null)
                    socket.close();
            }
            catch (Exception ex)
            {
                utility.logException(session.activity, "Exception in finally of instantiateDataReceivingSocket()", ex);
            }
            try
            {
                // Audio is stopped only if video had actually started.
                if (session.bVideoStarted)
                {

                    // AudioTrack.stop() throws IllegalStateException on an uninitialized track, so
                    // the state is checked first.
                    if (session.audioTrack != null && session.audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
                    {
                        session.showStatus("Stopping audio...");
                        session.audioTrack.stop();
                    }
                }

                // A timeout during a deliberate close gets no message. Otherwise the text depends
                // on whether streaming had ever been established, with an extra hint for HTTP
                // tunnelling; in all other cases the status is cleared.
                if (session.timeoutFlag.value && !session.bClosing)
                {
                    if (Boolean.TRUE.equals(session.bStreamingEstablished))
                    {
                        session.showStatus("The video streaming from the device has stopped.");
                    } else
                    {
                        if ("HTTP".equals(session.sTransport))
                            session.showStatus("Connection to \"" + session.sDeviceName + "\" has timed out.  \r\nPlease make sure that the IP address and port are correct.\r\nAre you sure this device supports RTSP over HTTP?  If not, you could try RTSP over TCP or UDP.\r\n You could send us the debugging log for diagnosis.");
                        else
                            session.showStatus("Connection to \"" + session.sDeviceName + "\" has timed out.  \r\nPlease make sure that the IP address and port are correct. You could send us the debugging log for diagnosis.");
                        session.bStreamingEstablished = false;
                    }
                } else
                    session.showStatus("");
            }
            catch (Exception ex)
            {
                utility.logException(session.activity, "Exception by the final cleaning in instantiateDataReceivingSocket()", ex);
            }
        }
    }

    /**
     * Closes the socket only if it is open and leaves the field's reference in place. Errors are
     * logged, not thrown, so cleanup of the remaining sockets continues.
     */
    void closeSocket(DatagramSocket socket)
    {
        try
        {
            if (socket != null && !socket.isClosed())
            {
                socket.close();
            }
        }
        catch (Exception ex)
        {
            utility.logException(session.activity, "Exception in closing DatagramSocket:", ex);
        }
    }


}
