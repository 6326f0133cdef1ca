/*
 * Receives and plays one RTSP camera stream. run parses the address, starts the decoder watchdog
 * and DataReceivingTask, then waits for a stop flag and releases the UDP sockets and the speaker.
 * Text replies reach processReply, which drives OPTIONS, DESCRIBE, one SETUP per track and PLAY
 * through sendRequest. Media bytes arrive through processStreamBuffer (TCP and HTTP tunnel) or
 * processUdpData (UDP) and pass through readRtp to the H.264, JPEG, audio or RTCP handlers. Fields
 * are shared with those tasks; audio objects are used only under audioLock, and recording state
 * only under recordLock.
 */
package net.solrovan.android.ONVIF;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Base64;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import net.solrovan.android.AuthenticationMethod;
import net.solrovan.android.BooleanFlag;
import net.solrovan.android.MediaChunk;
import net.solrovan.android.StreamBuffer;
import net.solrovan.android.utility;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;
import net.solrovan.media.h264.SpsParser;

/**
 * Plays an RTSP stream: the RTSP exchange (over an HTTP tunnel, TCP interleaved or UDP), the SDP,
 * then the RTP payloads: H.264 NAL units to the decoder task, JPEG frames to the image view,
 * G.711 and AAC to the speaker, and, while recording, H.264 and AAC to the temp files.
 * run() starts the tasks and waits for the stop flag.
 */
public class RtspStreamer extends FrameSource {
    /**
     * Switches read by H264DecodingTask.
     */
    static class StreamerSettings {
        boolean verboseLogging;
    }

    /**
     * One media section of the SDP and what its RTP packets have shown so far.
     */
    static class TrackState {
        /**
         * fmtp starts empty so that readSdp can test and split it without a null check. channels
         * defaults to one for rtpmap lines that give no channel count.
         */
        String media, encodingName, control, fmtp = "";
        int payloadType, clockRate, channels = 1, bandwidth;
        Map<String, String> parameters = new HashMap<String, String>();
        /**
         * channel is the interleaved RTP channel, and RTCP uses the channel after it.
         * serverRtcpPort is where UDP receiver reports are sent.
         */
        int channel, serverRtcpPort;
        // RTP of the packet in hand
        long timestamp;
        /**
         * gap is true when sequence numbers were skipped just before the packet in hand, so that
         * reassembly can drop a broken unit.
         */
        boolean marker, gap;
        int payloadStart, payloadEnd;
        // receiver statistics (RFC 3550 A.1, A.3, A.8)
        boolean started;
        /**
         * cycles counts wraps of the 16-bit sequence in steps of 65536. The prior counts are the
         * values at the last receiver report, used for the loss in each interval.
         */
        int baseSeq, maxSeq, cycles, received, expectedPrior, receivedPrior;
        long lastTransit;
        double jitter;
    }

    /**
     * A positive value replaces the port of the URL, and -1 keeps it.
     */
    public int overwritePort = -1;
    public volatile Boolean bStreamingEstablished;
    public int iStatus;
    public volatile VideoEncoding videoEncoding, encoding;
    public int rtspPort;
    public boolean h264NotSupported;
    /**
     * Null until known. It becomes TRUE after the first rendered frame, and FALSE when the decoder
     * could not be configured or the platform lacks MediaCodec, which blocks further decoder
     * attempts.
     */
    public volatile Boolean h264Decodable;
    public volatile boolean hasAudio;
    public String audioInfo, h264Parameters;
    /**
     * Counts over all tracks; lost counts the sequence numbers skipped between accepted packets.
     */
    public long rtpPacketsReceived, rtpPacketsLost;

    // Recording
    public boolean recording;
    public BooleanFlag recordingSwitch;
    /**
     * bRecording gates recordVideo and recordAudio and is cleared by stopRecording. The recording
     * field instead marks a record-only streamer, which neither decodes nor plays.
     */
    volatile boolean bRecording;
    public String videoDataName, videoChunkName, audioDataName, audioChunkName;
    String sVideoDataFile, sVideoIndexFile, sAudioDataFile, sAudioIndexFile;
    ObjectOutputStream oosVideoIndex, oosAudioIndex;
    BufferedOutputStream bosVideoData, bosAudioData;
    String sRecordingError;
    public int videoChunkCount, audioChunkCount;
    public String spropParameterSets;
    public String payloadName;
    public int audioSampleRate, audioBitRate;
    public String audioConfig;

    // Connection, shared with DataReceivingTask, StreamReadingTask and UdpReceivingTask
    URI uri;
    int iPort;
    String sTransport;
    String sPath;
    String sUser, sPassword;
    AuthenticationMethod httpAuthenticationMethod = AuthenticationMethod.None;
    String digestChallenge;
    /**
     * The Digest nonce count, raised on every request that carries a Digest header.
     */
    int iNonceCount = 1;
    /**
     * Pairs the GET and POST connections of the HTTP tunnel; it is sent as x-sessioncookie on the
     * POST.
     */
    String sSessionCookie;
    OutputStream outputStreamHttp, outputStreamRtsp;
    Socket postSocket;
    volatile boolean bRtspChannelReady;
    volatile int iSessionCount;
    static boolean bStaticStreamState;
    boolean bStreamState, bSessionState;
    volatile boolean bConnecting, bClosing;
    int iCSeq;
    /**
     * One entry per track to set up, video first and in SETUP order; iSetupIndex walks through it.
     */
    final List<StringFields> sessionItems = new ArrayList<StringFields>();
    volatile boolean bVideoStarted;
    final BooleanFlag timeoutFlag;
    DatagramSocket udpVideoRtp, udpVideoRtcp, udpAudioRtp, udpAudioRtcp;
    /**
     * Our SSRC in receiver and SDES reports. It is chosen once and kept across reconnects.
     */
    int iRtcpSsrc;
    long lStartNanoTime, lReceivedCount, lProcessedCount;
    volatile long lLastDataTime;
    volatile boolean bStop;
    volatile float fBitrateMbps;
    String sDeviceName, sRtspUrl;
    volatile String sSessionId;

    // Decoding, shared with H264DecodingTask and DecoderWatchdogRunnable
    AudioTrack audioTrack;
    MediaCodec audioDecoder;
    final Object audioLock;
    volatile MediaCodec videoDecoder;
    /**
     * Start-coded NAL units for H264DecodingTask, in arrival order.
     */
    final LinkedBlockingQueue<NalPacket> nalQueue;
    volatile boolean frameDecoded, decoderStarted, decoderActive, stopped, stopRequested;
    static boolean exitRequested, disabled;
    MediaFormat outputFormat;
    final StreamerSettings settings;
    long frameCount;
    BooleanFlag pauseFlag, muteFlag;

    Surface surface;
    String sFailure, sLastMessage;
    // RTSP exchange
    String sLastMethod, sLastUrl, sLastOptions, sContentBase;
    /**
     * The session timeout in seconds, 60 until a SETUP reply names another value. keepAlive sends
     * a request at half of it.
     */
    int iLastCSeq, iSetupIndex, iSessionTimeout = 60;
    boolean bAuthRetried, bTunnelAuthRetried, bPlaying;
    long lLastRequestTime;
    TrackState video, audio;
    AudioEncoding audioEncoding = AudioEncoding.UNKNOWN;
    // H.264
    byte[] sps, pps;
    /**
     * Collects the FU-A fragments of one NAL unit, with its rebuilt header first. fuValid stays
     * false after a lost fragment until the next start fragment.
     */
    final ByteArrayOutputStream fuBuffer = new ByteArrayOutputStream();
    boolean fuValid, bWaitForIdr, bDecodingTaskStarted;
    /**
     * -1 means not yet seen; the first timestamps of a connection map to time 0.
     */
    long firstVideoTimestamp = -1, firstAudioTimestamp = -1, lFirstFrameTime, jpegFrameCount;
    // JPEG
    byte[] jpegHeader, jpegTables;
    final ArrayList<byte[]> udpFragments = new ArrayList<byte[]>();
    // Recording state, guarded by recordLock
    final Object recordLock = new Object();
    boolean bRecordStarted, recUnitIdr;
    /**
     * The access unit being written: its size so far, its RTP timestamp and whether it holds an
     * IDR. recSampleNumber numbers the written units from 1.
     */
    int recUnitSize, recSampleNumber, recLastDuration;
    long recUnitTimestamp;

    public RtspStreamer(Activity activity, String url, String user, String password, String transport, ImageView imageView, ViewGroup status, BooleanFlag stopFlag, BooleanFlag gettingCameraInfo, BooleanFlag pauseFlag, BooleanFlag muteFlag, int width, int height) {
        this.activity = activity;
        this.url = url;
        this.userName = user;
        this.password = password;
        // RTSP over TCP carries the RTP interleaved on the RTSP connection.
        sTransport = "RTSP".equals(transport) ? "TCP" : transport;
        this.imageView = imageView;
        container = status;
        this.stopFlag = stopFlag;
        this.gettingCameraInfo = gettingCameraInfo;
        this.pauseFlag = pauseFlag;
        this.muteFlag = muteFlag;
        timeoutFlag = new BooleanFlag(false);
        nalQueue = new LinkedBlockingQueue<NalPacket>();
        audioLock = new Object();
        settings = new StreamerSettings();
        // One random id names the four temp files and keeps this streamer's recording apart from
        // any other's. The public names and the private paths start out equal.
        String id = UUID.randomUUID().toString();
        videoDataName = sVideoDataFile = "video_data_" + id;
        videoChunkName = sVideoIndexFile = "video_index_" + id;
        audioDataName = sAudioDataFile = "audio_data_" + id;
        audioChunkName = sAudioIndexFile = "audio_index_" + id;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public float getRotationDegrees() {
        return getRotation();
    }

    @Override
    public Bitmap grabFrame() {
        return frame;
    }

    @Override
    public void run() {
        try {
            uri = new URI(url.trim());
            sDeviceName = uri.getHost();
            if (sDeviceName == null)
                throw new IllegalArgumentException(url);
            sRtspUrl = "http".equalsIgnoreCase(uri.getScheme()) ? "rtsp" + url.trim().substring(4) : url.trim();
            // Path and query form the HTTP tunnel target, and an empty path becomes /.
            sPath = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null)
                sPath += "?" + uri.getRawQuery();
            rtspPort = iPort = overwritePort > 0 ? overwritePort : uri.getPort() > 0 ? uri.getPort() : "HTTP".equals(sTransport) ? 80 : 554;
            // An empty user name means no authentication, which authorizationLine checks. A user
            // given with no password authenticates with an empty one.
            sUser = userName == null || userName.isEmpty() ? null : userName;
            sPassword = sUser == null ? null : password == null ? "" : password;
        } catch (Exception ex) {
            fail("The stream address is not valid: " + url);
            return;
        }
        // The watchdog and the receiving task run on their own threads, while this thread only
        // polls the stop flags every 200 ms.
        new Thread(new DecoderWatchdogRunnable(this)).start();
        new Thread(new DataReceivingTask(this)).start();
        try {
            while (!stopFlag.value && !bStop)
                Thread.sleep(200);
        } catch (InterruptedException ex) {
            // stop as below
        }
        // The flags are raised before the UDP sockets close; closing a DatagramSocket ends any
        // receive blocked on it.
        bClosing = true;
        bStop = true;
        stopRequested = true;
        for (DatagramSocket socket : new DatagramSocket[]{udpVideoRtp, udpVideoRtcp, udpAudioRtp, udpAudioRtcp})
            if (socket != null)
                socket.close();
        // The speaker is released under audioLock, so that playPcm, decodeAac and startAudio never
        // use it midway.
        synchronized (audioLock) {
            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                } catch (IllegalStateException ex) {
                    // never played
                }
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

    /**
     * A new DataReceivingTask starts the connection over, unless the streamer is stopping.
     */
    void reconnect() {
        if (!bStop && !stopFlag.value)
            new Thread(new DataReceivingTask(this)).start();
    }

    void UDPReceivingStart(DatagramSocket socket, RtpStreamType type) {
        new Thread(new UdpReceivingTask(this, socket, type)).start();
    }

    /**
     * Starts the RTSP exchange of a new connection with OPTIONS.
     */
    void sendSetupRTP() throws IOException {
        // Per-connection RTSP state is reset before OPTIONS, and bWaitForIdr makes decoding
        // restart at an IDR on the new connection.
        sSessionId = null;
        bPlaying = false;
        bAuthRetried = false;
        iSetupIndex = 0;
        firstVideoTimestamp = -1;
        firstAudioTimestamp = -1;
        bWaitForIdr = true;
        if (iRtcpSsrc == 0)
            iRtcpSsrc = (int) (Math.random() * 2147483647);
        sendRequest("OPTIONS", sRtspUrl, "");
    }

    /**
     * Remembers the method, URL and options so that a 401 can send the same request again. It also
     * records the CSeq that processReply expects its reply to carry.
     */
    synchronized void sendRequest(String method, String requestUrl, String options) throws IOException {
        sLastMethod = method;
        sLastUrl = requestUrl;
        sLastOptions = options;
        iLastCSeq = iCSeq;
        // Once SETUP has given a session id, every later request carries it; e.g. the options
        // "Range: npt=0.000-" become that line followed by "Session: 1234".
        if (sSessionId != null)
            options = options.isEmpty() ? "Session: " + sSessionId : options + "\r\nSession: " + sSessionId;
        // lLastRequestTime lets keepAlive send GET_PARAMETER only when no request has gone out for
        // half the session timeout.
        lLastRequestTime = System.currentTimeMillis();
        submitRequest(method + " " + requestUrl + " RTSP/1.0", iCSeq++, options, method);
    }

    synchronized void submitRequest(String header, int cseq, String options, String method) throws IOException {
        // A request is the request line, CSeq, User-Agent, any options and an optional
        // Authorization line, with an empty line ending the header.
        String request = header + "\r\nCSeq: " + cseq + "\r\nUser-Agent: Onvifer\r\n";
        if (options != null && !options.isEmpty())
            request += options + "\r\n";
        // The second word of the request line is the request URI that the Digest response is
        // computed over.
        String authorization = authorizationLine(header.split(" ")[1], method);
        if (authorization != null)
            request += authorization + "\r\n";
        writeRtsp((request + "\r\n").getBytes());
    }

    /**
     * Returns null without a user, or before a challenge has chosen the method. Basic needs no
     * challenge; Digest needs the stored one, and each Digest line uses the next nonce count.
     */
    String authorizationLine(String requestUri, String method) {
        if (sUser == null)
            return null;
        switch (httpAuthenticationMethod) {
            case Basic:
                return "Authorization: Basic " + Base64.encodeToString((sUser + ":" + sPassword).getBytes(), Base64.NO_WRAP);
            case Digest:
                return digestChallenge == null ? null : utility.getDigestAuthorization(sUser, sPassword, digestChallenge, iNonceCount++, requestUri, method);
            default:
                return null;
        }
    }

    /**
     * Sends on the RTSP channel: the connection itself, or base64 on the POST of the HTTP tunnel.
     */
    synchronized void writeRtsp(byte[] bytes) throws IOException {
        // Over the HTTP tunnel, requests and RTCP go base64-encoded, without line breaks, on the
        // POST connection.
        if ("HTTP".equals(sTransport))
            postSocket.getOutputStream().write(Base64.encode(bytes, Base64.NO_WRAP));
        else
            outputStreamRtsp.write(bytes);
    }

    /**
     * A failure of this stream: its text stays as the last status and the connection ends.
     */
    void fail(String message) {
        // sFailure is set before showStatus, so the override below lets this text through and
        // blocks the status lines that follow.
        sFailure = message;
        showStatus(message);
        bStreamingEstablished = false;
        iSessionCount++;
    }

    @Override
    protected void showStatus(String status) {
        // The status lines of the closing connection do not replace the failure text.
        if (sFailure == null || sFailure.equals(status))
            super.showStatus(status);
    }

    /**
     * Status text from H264DecodingTask; "" follows every rendered frame.
     */
    void showMessage(String message) {
        // An empty message counts a frame. The first one fixes the start time, and the rate is
        // frames over elapsed milliseconds, e.g. 50 frames after 2000 ms give 25 fps; Math.max
        // avoids dividing by zero.
        if (message.isEmpty()) {
            h264Decodable = Boolean.TRUE;
            long now = System.currentTimeMillis();
            if (!bVideoStarted) {
                bVideoStarted = true;
                lFirstFrameTime = now;
            }
            frameRate = (frameCount + 1) * 1000f / Math.max(1, now - lFirstFrameTime);
        }
        // Only changed texts reach the status view, so the empty per-frame message is shown once.
        if (!message.equals(sLastMessage)) {
            sLastMessage = message;
            showStatus(message);
        }
    }

    void processStreamBuffer(StreamBuffer streamBuffer, ArrayList<byte[]> fragments) throws Exception {
        byte[] unit;
        while ((unit = streamBuffer.nextUnit()) != null) {
            // '$' starts an interleaved frame (channel byte, two-byte length), and the packet
            // begins at offset 4; anything else is a text reply. A track's channel carries RTP and
            // the next channel RTCP, e.g. video on 0 and 1, audio on 2 and 3; other channels are
            // dropped.
            if (unit[0] == '$') {
                lReceivedCount += unit.length;
                int channel = unit[1] & 0xff;
                if (video != null && channel == video.channel)
                    processPacket(RtpStreamType.VideoRTP, unit, 4, unit.length, fragments);
                else if (video != null && channel == video.channel + 1)
                    processPacket(RtpStreamType.VideoRTPCP, unit, 4, unit.length, fragments);
                else if (audio != null && channel == audio.channel)
                    processPacket(RtpStreamType.AudioRTP, unit, 4, unit.length, fragments);
                else if (audio != null && channel == audio.channel + 1)
                    processPacket(RtpStreamType.AudioRTPCP, unit, 4, unit.length, fragments);
            } else {
                processReply(new String(unit, StandardCharsets.ISO_8859_1));
            }
        }
        // On TCP and the tunnel, the shown rate is copied from fBitrateMbps, whereas UDP computes
        // its own.
        if ("HTTP".equals(sTransport) || "TCP".equals(sTransport))
            dataRateMbps = fBitrateMbps;
        // Keep-alives ride on incoming data: each processed buffer checks whether one is due.
        keepAlive();
    }

    void processUdpData(RtpStreamType type, byte[] data) {
        try {
            lReceivedCount += data.length;
            // Bytes times 8000 over nanoseconds gives Mbit/s; e.g. 1,000,000 bytes in one second
            // (1e9 ns) give 8.
            dataRateMbps = lReceivedCount * 8000f / Math.max(1, System.nanoTime() - lStartNanoTime);
            processPacket(type, data, 0, data.length, udpFragments);
            keepAlive();
        } catch (Exception ex) {
            // A bad datagram is logged and dropped, and the exception does not reach the caller.
            utility.logException(activity, "Exception in processUdpData:", ex);
        }
    }

    void keepAlive() throws IOException {
        // A keep-alive is due when playing with a session and nothing was sent for half the
        // timeout: iSessionTimeout * 500 ms, e.g. 30000 ms for the default 60 s.
        if (bPlaying && sSessionId != null && System.currentTimeMillis() - lLastRequestTime > iSessionTimeout * 500L)
            sendRequest("GET_PARAMETER", sRtspUrl, "");
    }

    /**
     * An RTSP reply, or the HTTP reply to the tunnel GET.
     */
    void processReply(String text) throws IOException {
        // The header ends at the first empty line, and the rest is the body, which is the SDP for
        // DESCRIBE.
        int headerEnd = text.indexOf("\r\n\r\n");
        String[] lines = text.substring(0, headerEnd).split("\r\n");
        String body = text.substring(headerEnd + 4);
        String[] statusLine = lines[0].split(" ", 3);
        int status;
        try {
            // A first line without a numeric status is ignored.
            status = Integer.parseInt(statusLine[1]);
        } catch (Exception ex) {
            return;
        }
        String reason = statusLine.length > 2 ? statusLine[2] : "";
        // Status lines starting with HTTP/ answer the tunnel GET and are handled apart from the
        // RTSP exchange.
        if (lines[0].startsWith("HTTP/")) {
            processTunnelReply(status, reason, lines);
            return;
        }
        String cseq = headerValue(lines, "CSeq");
        // Only the reply to the last request counts; one with an older or missing CSeq, such as a
        // late keep-alive reply, is dropped.
        if (cseq == null || !cseq.equals(Integer.toString(iLastCSeq)))
            return;
        // A 401 is retried once with credentials from the challenge. A second 401 in a row, or
        // having no user to give, fails the stream; any other status clears bAuthRetried for the
        // next request.
        if (status == 401) {
            if (sUser == null || bAuthRetried) {
                iStatus = 401;
                fail("Unauthorized. Please check the user name and password.");
                return;
            }
            bAuthRetried = true;
            takeChallenge(lines);
            sendRequest(sLastMethod, sLastUrl, sLastOptions);
            return;
        }
        bAuthRetried = false;
        iStatus = status;
        // iSetupIndex was raised when the SETUP was sent, so the item at iSetupIndex - 1 is the
        // track this reply answers.
        boolean audioSetup = "SETUP".equals(sLastMethod) && "audio".equals(sessionItems.get(iSetupIndex - 1).media);
        // A refused audio SETUP drops the audio and goes on with video only. A refused keep-alive
        // is ignored, and any other refusal ends the stream.
        if (status >= 400 && audioSetup) {
            audio = null;
            setupNext();
        } else if (status >= 400 && !"GET_PARAMETER".equals(sLastMethod)) {
            fail("The RTSP server refused " + sLastMethod + ": " + status + " " + reason);
        } else if ("OPTIONS".equals(sLastMethod)) {
            sendRequest("DESCRIBE", sRtspUrl, "Accept: application/sdp");
        } else if ("DESCRIBE".equals(sLastMethod)) {
            // Track control URLs are resolved against Content-Base, or against the request URL
            // when the server gives none.
            sContentBase = headerValue(lines, "Content-Base");
            if (sContentBase == null)
                sContentBase = sRtspUrl;
            if (readSdp(body))
                setupNext();
        } else if ("SETUP".equals(sLastMethod)) {
            String session = headerValue(lines, "Session");
            // "Session: 12345678;timeout=30" gives the id 12345678 and a 30-second timeout.
            if (session != null) {
                String[] parts = session.split(";");
                sSessionId = parts[0].trim();
                for (String part : parts)
                    if (part.trim().startsWith("timeout="))
                        iSessionTimeout = Integer.parseInt(part.trim().substring(8));
            }
            TrackState track = audioSetup ? audio : video;
            String transport = headerValue(lines, "Transport");
            // The server's Transport line replaces the channel proposed in setupNext.
            // interleaved=2-3 gives channel 2, server_port=6970-6971 gives RTCP port 6971, and a
            // lone 6970 also gives 6971.
            if (transport != null)
                for (String part : transport.split(";")) {
                    if (part.startsWith("interleaved="))
                        track.channel = Integer.parseInt(part.substring(12).split("-")[0]);
                    else if (part.startsWith("server_port=")) {
                        String[] ports = part.substring(12).split("-");
                        track.serverRtcpPort = ports.length > 1 ? Integer.parseInt(ports[1]) : Integer.parseInt(ports[0]) + 1;
                    }
                }
            // hasAudio is set only once the audio SETUP succeeds, and startAudio requires it.
            if (audioSetup) {
                hasAudio = true;
                audioInfo = (audioEncoding == AudioEncoding.mpeg4_generic ? "AAC (mpeg4-generic)" : audioEncoding == AudioEncoding.G711_A_Law ? "G.711 A-law" : "G.711 µ-law")
                        + ", " + audioSampleRate + " Hz, " + audio.channels + (audio.channels == 1 ? " channel" : " channels");
            }
            setupNext();
        } else if ("PLAY".equals(sLastMethod)) {
            // PLAY has been answered: keepAlive may now send requests, and the speaker starts.
            bPlaying = true;
            startAudio();
        }
    }

    void processTunnelReply(int status, String reason, String[] lines) throws IOException {
        iStatus = status;
        // The GET was accepted. A second connection to the same host and port carries the requests
        // as its POST body, paired with the GET by the same session cookie.
        if (status == 200) {
            bTunnelAuthRetried = false;
            if (postSocket != null)
                postSocket.close();
            postSocket = new Socket();
            postSocket.connect(new InetSocketAddress(InetAddress.getByName(uri.getHost()), iPort), 6000);
            String post = "POST " + sPath + " HTTP/1.0\r\n";
            post += "User-Agent: BST\r\n";
            post += "x-sessioncookie: " + sSessionCookie + "\r\n";
            post += "Content-Type: application/x-rtsp-tunnelled\r\n";
            post += "Pragma: no-cache\r\n";
            post += "Cache-Control: no-cache\r\n";
            // The large Content-Length keeps the POST open for the requests written into it during
            // the whole session.
            post += "Content-Length: 32767\r\n";
            String authorization = authorizationLine(sPath, "POST");
            if (authorization != null)
                post += authorization + "\r\n";
            postSocket.getOutputStream().write((post + "\r\n").getBytes());
            // OPTIONS goes out only after the POST is open, since writeRtsp writes on that socket.
            sendSetupRTP();
        } else if (status == 401 && sUser != null && !bTunnelAuthRetried) {
            // A first tunnel 401 takes the challenge and starts a new connection, and a second 401
            // fails the stream.
            bTunnelAuthRetried = true;
            takeChallenge(lines);
            reconnect();
        } else if (status == 401) {
            fail("Unauthorized. Please check the user name and password.");
        } else {
            fail("The HTTP tunnel for RTSP was refused: " + status + " " + reason);
        }
    }

    void takeChallenge(String[] lines) {
        for (String line : lines) {
            // Lines are matched case-insensitively, and 17 is the length of the
            // "www-authenticate:" prefix.
            if (!line.toLowerCase().startsWith("www-authenticate:"))
                continue;
            String value = line.substring(17).trim();
            // Digest wins as soon as a Digest challenge is seen. A Basic challenge only sets
            // Basic, and a later Digest line still overrides it.
            if (value.toLowerCase().startsWith("digest")) {
                httpAuthenticationMethod = AuthenticationMethod.Digest;
                digestChallenge = value;
                return;
            }
            httpAuthenticationMethod = AuthenticationMethod.Basic;
        }
    }

    static String headerValue(String[] lines, String name) {
        // Names match case-insensitively and the first matching line wins. The value is what
        // follows the colon, trimmed, e.g. "cseq: 5" gives "5" for CSeq.
        for (String line : lines)
            if (line.toLowerCase().startsWith(name.toLowerCase() + ":"))
                return line.substring(name.length() + 1).trim();
        return null;
    }

    /**
     * Reads the SDP: the H.264 or JPEG video track and a G.711 or AAC audio track.
     */
    boolean readSdp(String sdp) {
        List<TrackState> tracks = new ArrayList<TrackState>();
        TrackState track = null;
        for (String line : sdp.split("\r?\n")) {
            // "m=video 0 RTP/AVP 96" starts a video track with payload type 96. Only the first
            // format of the line is kept, and -1 marks a line that has none.
            if (line.startsWith("m=")) {
                String[] parts = line.substring(2).split(" ");
                track = new TrackState();
                track.media = parts[0];
                track.payloadType = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : -1;
                tracks.add(track);
            } else if (track == null) {
                // Session-level lines before the first m= line are skipped.
                continue;
            } else if (line.startsWith("a=rtpmap:" + track.payloadType + " ")) {
                // "a=rtpmap:96 H264/90000" gives H264 at 90000 Hz with one channel, while
                // "a=rtpmap:97 MPEG4-GENERIC/48000/2" gives two channels.
                String[] parts = line.substring(line.indexOf(' ') + 1).trim().split("/");
                track.encodingName = parts[0];
                track.clockRate = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
                track.channels = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 1;
            } else if (line.startsWith("a=fmtp:" + track.payloadType + " ")) {
                track.fmtp = line.substring(line.indexOf(' ') + 1).trim();
                // Parameters are split on ';' and stored under lowercase names; e.g.
                // "packetization-mode=1; sprop-parameter-sets=a,b" maps sprop-parameter-sets to
                // a,b.
                for (String parameter : track.fmtp.split(";")) {
                    int i = parameter.indexOf('=');
                    if (i > 0)
                        track.parameters.put(parameter.substring(0, i).trim().toLowerCase(), parameter.substring(i + 1).trim());
                }
            } else if (line.startsWith("a=control:")) {
                track.control = line.substring(10).trim();
            } else if (line.startsWith("b=AS:")) {
                // b=AS gives the track bandwidth in kbit/s, and the audio value becomes
                // audioBitRate.
                track.bandwidth = Integer.parseInt(line.substring(5).trim());
            }
        }
        video = null;
        audio = null;
        for (TrackState t : tracks) {
            // The first usable video track and the first usable audio track are taken. Video is
            // H.264 by name or the static JPEG payload type 26. Audio is G.711 by name or by
            // static type 0 or 8, or AAC as MPEG4-GENERIC.
            if (video == null && "video".equals(t.media) && ("H264".equalsIgnoreCase(t.encodingName) || t.payloadType == 26))
                video = t;
            else if (audio == null && "audio".equals(t.media) && (t.payloadType == 0 || t.payloadType == 8
                    || "PCMU".equalsIgnoreCase(t.encodingName) || "PCMA".equalsIgnoreCase(t.encodingName) || "MPEG4-GENERIC".equalsIgnoreCase(t.encodingName)))
                audio = t;
        }
        if (video == null) {
            fail("The stream has no H.264 or JPEG video.");
            return false;
        }
        // Video always comes first in sessionItems, so it is set up before audio.
        sessionItems.add(new StringFields(this, "video", controlUrl(video.control), video.encodingName));
        if ("H264".equalsIgnoreCase(video.encodingName)) {
            videoEncoding = encoding = VideoEncoding.H264;
            h264Parameters = video.fmtp.isEmpty() ? null : video.fmtp;
            String sprop = video.parameters.get("sprop-parameter-sets");
            // The sprop value is SPS then PPS, comma-separated and base64-encoded. With both
            // known, the picture size and the decoder can be prepared before any packet arrives.
            if (sprop != null && sprop.split(",").length >= 2) {
                spropParameterSets = sprop;
                sps = Base64.decode(sprop.split(",")[0], Base64.DEFAULT);
                pps = Base64.decode(sprop.split(",")[1], Base64.DEFAULT);
                readPictureSize();
            }
            // MediaCodec needs API level 16. A record-only streamer does not decode, so it goes
            // on.
            if (!recording && Build.VERSION.SDK_INT < 16) {
                h264NotSupported = true;
                h264Decodable = Boolean.FALSE;
                fail("H.264 streaming needs Android 4.1 or later.");
                return false;
            }
            prepareVideoDecoder();
        } else {
            videoEncoding = encoding = VideoEncoding.JPEG;
        }
        if (audio != null) {
            // Audio that is neither AAC nor A-law is treated as µ-law, and the sample rate
            // defaults to 8000 Hz when rtpmap gave none.
            audioEncoding = "MPEG4-GENERIC".equalsIgnoreCase(audio.encodingName) ? AudioEncoding.mpeg4_generic
                    : audio.payloadType == 8 || "PCMA".equalsIgnoreCase(audio.encodingName) ? AudioEncoding.G711_A_Law : AudioEncoding.G711_µ_Law;
            payloadName = audioEncoding == AudioEncoding.mpeg4_generic ? "mpeg4-generic" : "G.711";
            audioSampleRate = audio.clockRate > 0 ? audio.clockRate : 8000;
            audioBitRate = audio.bandwidth * 1000;
            audioConfig = audio.parameters.get("config");
            sessionItems.add(new StringFields(this, "audio", controlUrl(audio.control), audio.encodingName));
        }
        return true;
    }

    String controlUrl(String control) {
        if (control == null || control.equals("*"))
            return sContentBase;
        if (control.contains("://"))
            return control;
        return sContentBase.endsWith("/") ? sContentBase + control : sContentBase + "/" + control;
    }

    /**
     * SETUP of the next track, then PLAY.
     */
    void setupNext() throws IOException {
        // After the last track, PLAY is sent on the aggregate URL with an open-ended range from 0.
        if (iSetupIndex >= sessionItems.size()) {
            sendRequest("PLAY", sRtspUrl, "Range: npt=0.000-");
            return;
        }
        StringFields item = sessionItems.get(iSetupIndex++);
        boolean isVideo = "video".equals(item.media);
        // An audio item whose track was dropped after a refused SETUP is skipped by recursing to
        // the next item.
        if (!isVideo && audio == null) {
            setupNext();
            return;
        }
        String transport;
        if ("HTTP".equals(sTransport) || "TCP".equals(sTransport)) {
            // On TCP and the tunnel, video asks for channels 0-1 and audio for 2-3. On UDP, the
            // local ports of the pre-opened RTP and RTCP sockets are offered.
            transport = "RTP/AVP/TCP;unicast;interleaved=" + (isVideo ? "0-1" : "2-3");
        } else {
            DatagramSocket rtp = isVideo ? udpVideoRtp : udpAudioRtp, rtcp = isVideo ? udpVideoRtcp : udpAudioRtcp;
            if (rtp == null || rtcp == null) {
                fail("Unable to find the needed free ports for all UDP channels.");
                return;
            }
            transport = "RTP/AVP;unicast;client_port=" + rtp.getLocalPort() + "-" + rtcp.getLocalPort();
        }
        (isVideo ? video : audio).channel = isVideo ? 0 : 2;
        // The channel set just before stays in use unless the SETUP reply names another.
        sendRequest("SETUP", item.controlUrl, "Transport: " + transport);
    }

    void processPacket(RtpStreamType type, byte[] data, int start, int end, ArrayList<byte[]> fragments) throws IOException {
        try {
            switch (type) {
                case VideoRTP:
                    if (video != null && readRtp(video, data, start, end))
                        processVideo(data, fragments);
                    break;
                case AudioRTP:
                    if (audio != null && readRtp(audio, data, start, end))
                        processAudio(data);
                    break;
                case VideoRTPCP:
                    processRtcp(video, data, start, end);
                    break;
                case AudioRTPCP:
                    processRtcp(audio, data, start, end);
                    break;
            }
        } catch (RuntimeException ex) {
            // A truncated or inconsistent packet throws out of the index arithmetic, and it is
            // logged and dropped here.
            utility.logException(activity, "Malformed RTP or RTCP packet:", ex);
        }
    }

    /**
     * Reads the RTP header into the track and counts the packet. False for a packet that is no RTP.
     */
    boolean readRtp(TrackState track, byte[] d, int start, int end) {
        // A packet needs a 12-byte header and version 2 in the top two bits.
        if (end - start < 12 || (d[start] & 0xC0) != 0x80)
            return false;
        // The payload starts after 12 bytes plus 4 per CSRC, plus the extension's 4-byte header
        // and its length in 32-bit words; padding removes the count given in the last byte. For
        // example, a first byte of 0x80 puts the payload at start+12, and 0x81 at start+16.
        int p = start + 12 + 4 * (d[start] & 0x0f);
        if ((d[start] & 0x10) != 0)
            p += 4 + 4 * (((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff));
        int stop = (d[start] & 0x20) != 0 ? end - (d[end - 1] & 0xff) : end;
        if (p > stop)
            return false;
        int seq = ((d[start + 2] & 0xff) << 8) | (d[start + 3] & 0xff);
        track.marker = (d[start + 1] & 0x80) != 0;
        track.timestamp = readInt(d, start + 4) & 0xFFFFFFFFL;
        track.payloadStart = p;
        track.payloadEnd = stop;
        track.gap = false;
        // Arrival time is converted to RTP clock units, e.g. 90 ticks per ms at 90 kHz, so transit
        // differences share the unit of the jitter.
        long arrival = System.currentTimeMillis() * Math.max(track.clockRate, 1) / 1000;
        if (!track.started) {
            track.started = true;
            track.baseSeq = track.maxSeq = seq;
            track.lastTransit = arrival - track.timestamp;
        } else {
            // The sequence distance is taken modulo 65536: 0 is a duplicate and 0x8000 or more is
            // older than the newest, and both are dropped. From 65535, seq 1 gives delta 2, so one
            // packet is lost, gap is set and a wrap is counted.
            int delta = (seq - track.maxSeq) & 0xffff;
            if (delta == 0 || delta >= 0x8000)
                return false; // duplicate or late
            track.gap = delta > 1;
            if (delta > 1)
                rtpPacketsLost += delta - 1;
            if (seq < track.maxSeq)
                track.cycles += 65536;
            track.maxSeq = seq;
            long transit = arrival - track.timestamp;
            // Each packet moves the jitter by one sixteenth of the difference between its transit
            // change and the current estimate.
            track.jitter += (Math.abs(transit - track.lastTransit) - track.jitter) / 16;
            track.lastTransit = transit;
        }
        track.received++;
        rtpPacketsReceived++;
        return true;
    }

    static int readInt(byte[] d, int p) {
        return ((d[p] & 0xff) << 24) | ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
    }

    void processVideo(byte[] d, ArrayList<byte[]> fragments) throws IOException {
        // The first video payload after PLAY marks the stream as established.
        if (bPlaying && !Boolean.TRUE.equals(bStreamingEstablished)) {
            bStreamingEstablished = true;
            connected = Boolean.TRUE;
        }
        int start = video.payloadStart, end = video.payloadEnd;
        if (encoding == VideoEncoding.JPEG) {
            processJpeg(d, start, end, fragments);
            return;
        }
        if (end - start < 1)
            return;
        int nalType = d[start] & 0x1f;
        // By NAL type: 1 to 23 is a single unit, 24 aggregates units each led by a 2-byte size,
        // and 28 is a fragment. Other types are ignored.
        if (nalType >= 1 && nalType <= 23) {
            processNalUnit(Arrays.copyOfRange(d, start, end));
        } else if (nalType == 24) { // STAP-A
            int p = start + 1;
            // A size of 0, or one running past the packet, ends the walk, and the units already
            // read are kept.
            while (p + 2 <= end) {
                int size = ((d[p] & 0xff) << 8) | (d[p + 1] & 0xff);
                p += 2;
                if (size == 0 || p + size > end)
                    break;
                processNalUnit(Arrays.copyOfRange(d, p, p + size));
                p += size;
            }
        } else if (nalType == 28 && end - start >= 2) { // FU-A
            int fuHeader = d[start + 1] & 0xff;
            // The start fragment rebuilds the NAL header from the indicator's top three bits and
            // the FU header's type; e.g. indicator 0x7C with FU header 0x85 gives 0x65, an IDR
            // slice.
            if ((fuHeader & 0x80) != 0) {
                fuBuffer.reset();
                fuBuffer.write((d[start] & 0xE0) | (fuHeader & 0x1F));
                fuValid = true;
            } else if (video.gap) {
                // A lost packet in the middle of a unit discards the whole unit until the next
                // start fragment.
                fuValid = false;
            }
            if (fuValid)
                fuBuffer.write(d, start + 2, end - start - 2);
            // The end bit passes the rebuilt unit on and invalidates the buffer.
            if ((fuHeader & 0x40) != 0 && fuValid) {
                fuValid = false;
                processNalUnit(fuBuffer.toByteArray());
            }
        }
    }

    /**
     * One whole H.264 NAL unit (without start code) of the packet in hand.
     */
    void processNalUnit(byte[] nal) {
        int type = nal[0] & 0x1f;
        lProcessedCount++;
        // Only a changed SPS is parsed again for the picture size.
        if (type == 7 && !Arrays.equals(sps, nal)) {
            sps = nal;
            readPictureSize();
        } else if (type == 8) {
            pps = nal;
        }
        // Without sprop in the SDP, the first in-band SPS and PPS supply the parameter sets.
        if (spropParameterSets == null && sps != null && pps != null)
            spropParameterSets = Base64.encodeToString(sps, Base64.NO_WRAP) + "," + Base64.encodeToString(pps, Base64.NO_WRAP);
        if (firstVideoTimestamp < 0)
            firstVideoTimestamp = video.timestamp;
        // Microseconds since the first unit, on the 90 kHz clock; the 32-bit mask keeps a wrap
        // positive. For example, 9000 ticks give 100000 µs, and a timestamp that wrapped from
        // 4294967000 to 296 still gives 592 ticks.
        long timeMicros = ((video.timestamp - firstVideoTimestamp) & 0xFFFFFFFFL) * 1000000L / 90000;
        if (bRecording)
            recordVideo(nal, type, video.timestamp);
        // Recording happens before the record-only return, so record-only streamers still write
        // every unit.
        if (recording)
            return;
        if (videoDecoder == null)
            prepareVideoDecoder();
        if (videoDecoder == null)
            return;
        // While paused, units are dropped, and decoding must restart at an IDR.
        if (pauseFlag.value) {
            bWaitForIdr = true;
            return;
        }
        if (bWaitForIdr) {
            // The decoder starts, and resumes after a pause, at an IDR with the SPS and PPS first.
            if (type != 5)
                return;
            bWaitForIdr = false;
            nalQueue.add(new NalPacket(this, withStartCode(sps), timeMicros, false));
            nalQueue.add(new NalPacket(this, withStartCode(pps), timeMicros, false));
        }
        // The IDR flag travels with the unit to the decoding task.
        nalQueue.add(new NalPacket(this, withStartCode(nal), timeMicros, type == 5));
    }

    static byte[] withStartCode(byte[] nal) {
        byte[] data = new byte[nal.length + 4];
        // A new byte array is all zeros, so setting byte 3 gives the 00 00 00 01 start code.
        data[3] = 1;
        System.arraycopy(nal, 0, data, 4, nal.length);
        return data;
    }

    void readPictureSize() {
        ArrayList<Byte> list = new ArrayList<Byte>();
        utility.appendBytes(list, sps);
        SpsParser parser = new SpsParser(list);
        // A failed parse keeps the previous size.
        if (parser.width > 0 && parser.height > 0) {
            width = parser.width;
            height = parser.height;
        }
    }

    /**
     * Creates and configures the H.264 decoder once the SPS and PPS are known, then starts the
     * decoding task. Nothing to do when the decoder exists.
     */
    void prepareVideoDecoder() {
        // A decoder is not yet possible without both parameter sets, is not wanted when recording
        // only, and is never tried again after a failed configure.
        if (videoDecoder != null || recording || sps == null || pps == null || Boolean.FALSE.equals(h264Decodable))
            return;
        if (surface != null && !surface.isValid())
            return; // the surface is not ready yet: tried again at the next unit
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType("video/avc");
            // Without a parsed size, the format says 640x480. The parameter sets go in as csd-0
            // and csd-1, with start codes.
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width > 0 ? width : 640, height > 0 ? height : 480);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(withStartCode(sps)));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(withStartCode(pps)));
            codec.configure(format, surface, null, 0);
            videoDecoder = codec;
        } catch (Exception ex) {
            utility.logException(activity, "Unable to configure the H.264 decoder:", ex);
            // A failed configure releases the codec and marks H.264 as not decodable, which stops
            // further attempts.
            if (codec != null)
                codec.release();
            h264Decodable = Boolean.FALSE;
            return;
        }
        // The decoding task starts once per streamer, even if the decoder is created again later.
        if (!bDecodingTaskStarted) {
            bDecodingTaskStarted = true;
            new Thread(new H264DecodingTask(this)).start();
        }
    }

    /**
     * Writes a NAL unit to the recording: 4-byte length and the unit, from the first IDR on; the
     * index entry of an access unit is written when the next one starts.
     */
    void recordVideo(byte[] nal, int type, long timestamp) {
        synchronized (recordLock) {
            // SPS and PPS are not written as units, and nothing is written before the first IDR,
            // so the recording opens on a keyframe.
            if (!bRecording || bosVideoData == null || oosVideoIndex == null || type == 7 || type == 8)
                return;
            if (!bRecordStarted && type != 5)
                return;
            bRecordStarted = true;
            try {
                // A new timestamp closes the previous access unit with its duration in
                // microseconds; e.g. 3600 ticks at 90 kHz give 40000 µs.
                if (recUnitSize > 0 && timestamp != recUnitTimestamp)
                    writeVideoChunk((int) (((timestamp - recUnitTimestamp) & 0xFFFFFFFFL) * 1000000L / 90000));
                bosVideoData.write(utility.intToBytes(nal.length));
                bosVideoData.write(nal);
                recUnitSize += 4 + nal.length;
                recUnitTimestamp = timestamp;
                // Any IDR unit makes the whole access unit a sync sample.
                recUnitIdr |= type == 5;
            } catch (IOException ex) {
                sRecordingError = "Error in writing the recording: " + ex.getMessage();
                utility.logError(activity, sRecordingError);
            }
        }
    }

    void writeVideoChunk(int duration) throws IOException {
        MediaChunk chunk = new MediaChunk();
        chunk.sampleDuration = duration;
        // Each chunk holds one sample. Sync samples are numbered from 1, so the first IDR access
        // unit is sample 1.
        chunk.sampleSizes.add(recUnitSize);
        recSampleNumber++;
        if (recUnitIdr)
            chunk.syncSamples.add(recSampleNumber);
        oosVideoIndex.writeObject(chunk);
        videoChunkCount++;
        recLastDuration = duration;
        recUnitSize = 0;
        recUnitIdr = false;
    }

    void recordAudio(byte[] accessUnit) {
        synchronized (recordLock) {
            // Audio waits for the first recorded video IDR, so both tracks start together.
            if (!bRecording || !bRecordStarted || bosAudioData == null || oosAudioIndex == null)
                return;
            try {
                bosAudioData.write(accessUnit);
                MediaChunk chunk = new MediaChunk();
                // 1024 samples per AAC access unit, counted in audio clock units rather than the
                // microseconds of the video index.
                chunk.sampleDuration = 1024;
                chunk.sampleSizes.add(accessUnit.length);
                oosAudioIndex.writeObject(chunk);
                audioChunkCount++;
            } catch (IOException ex) {
                sRecordingError = "Error in writing the recording: " + ex.getMessage();
                utility.logError(activity, sRecordingError);
            }
        }
    }

    /**
     * Ends the recording: the last access unit, then the temp files are closed. A record-only
     * streamer then stops; a display streamer connects again, since its connection ended with the
     * recording switch.
     */
    public void stopRecording() throws IOException {
        synchronized (recordLock) {
            try {
                // The open access unit is written with the last duration, or with 40000 µs when
                // none is known yet.
                if (recUnitSize > 0 && oosVideoIndex != null)
                    writeVideoChunk(recLastDuration > 0 ? recLastDuration : 40000);
            } finally {
                // The files are closed even when that last write fails.
                for (OutputStream stream : new OutputStream[]{oosVideoIndex, bosVideoData, oosAudioIndex, bosAudioData})
                    if (stream != null)
                        stream.close();
                oosVideoIndex = oosAudioIndex = null;
                bosVideoData = bosAudioData = null;
                bRecording = false;
                bRecordStarted = false;
                recordingSwitch = null;
            }
        }
        if (recording) {
            bStop = true;
            stopRequested = true;
        } else {
            reconnect();
        }
    }

    /**
     * An RTP/JPEG packet (RFC 2435); the frame is rebuilt and shown at the marker bit.
     */
    void processJpeg(byte[] d, int start, int end, ArrayList<byte[]> fragments) {
        if (end - start < 8)
            return;
        // The RFC 2435 header is a type-specific byte, a 24-bit fragment offset, type, Q, width/8
        // and height/8. Types 64 to 127 add a 4-byte restart header whose first two bytes are the
        // interval.
        int fragmentOffset = ((d[start + 1] & 0xff) << 16) | ((d[start + 2] & 0xff) << 8) | (d[start + 3] & 0xff);
        int type = d[start + 4] & 0xff, q = d[start + 5] & 0xff;
        int p = start + 8, restartInterval = 0;
        if (type >= 64 && type <= 127) {
            restartInterval = ((d[p] & 0xff) << 8) | (d[p + 1] & 0xff);
            p += 4;
        }
        if (fragmentOffset == 0) {
            fragments.clear();
            // With Q of 128 or more, the first fragment carries quantization tables after a 4-byte
            // header holding their length. A length of 0 keeps the tables stored from before. A
            // width byte of 80 gives 640 pixels.
            if (q >= 128) {
                int length = ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
                if (length > 0)
                    jpegTables = Arrays.copyOfRange(d, p + 4, p + 4 + length);
                p += 4 + length;
            }
            jpegHeader = JpegFrameBuilder.makeHeaders(type, q, (d[start + 6] & 0xff) * 8, (d[start + 7] & 0xff) * 8, jpegTables, restartInterval);
        } else if (fragments.isEmpty() || video.gap) {
            // A later fragment with no frame begun, or one that follows a loss, drops the frame.
            fragments.clear();
            return; // the start of this frame was lost
        }
        fragments.add(Arrays.copyOfRange(d, p, end));
        // The marker bit ends the frame: the headers, the fragments in order and the end-of-image
        // marker FF D9 form the JPEG.
        if (!video.marker)
            return;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        jpeg.write(jpegHeader, 0, jpegHeader.length);
        for (byte[] fragment : fragments)
            jpeg.write(fragment, 0, fragment.length);
        fragments.clear();
        jpeg.write(0xFF);
        jpeg.write(0xD9);
        byte[] bytes = jpeg.toByteArray();
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // An undecodable frame is dropped without changing the size or the rate.
        if (bmp == null)
            return;
        width = bmp.getWidth();
        height = bmp.getHeight();
        long now = System.currentTimeMillis();
        if (jpegFrameCount++ == 0)
            lFirstFrameTime = now;
        // Frames over elapsed ms; e.g. 30 frames 1500 ms after the first give 20 fps.
        frameRate = jpegFrameCount * 1000f / Math.max(1, now - lFirstFrameTime);
        lProcessedCount++;
        frame = rotateBitmap(bmp);
        // The frame is kept for grabFrame even when it is not displayed.
        if (imageView != null && !recording && !pauseFlag.value)
            activity.runOnUiThread(new FrameUpdateTask(this, frame));
    }

    void processAudio(byte[] d) {
        int start = audio.payloadStart, end = audio.payloadEnd;
        // The first audio timestamp is time 0 for the AAC presentation times.
        if (firstAudioTimestamp < 0)
            firstAudioTimestamp = audio.timestamp;
        if (audioEncoding == AudioEncoding.mpeg4_generic) {
            processAac(d, start, end);
        } else if (!recording) {
            // G.711 to 16-bit PCM, little-endian
            byte[] pcm = new byte[(end - start) * 2];
            // Each G.711 byte becomes a 16-bit little-endian sample, so 160 payload bytes give 320
            // PCM bytes. Record-only streamers skip G.711 entirely.
            for (int i = start; i < end; i++) {
                int sample = audioEncoding == AudioEncoding.G711_A_Law ? alawToLinear(d[i]) : ulawToLinear(d[i]);
                pcm[(i - start) * 2] = (byte) sample;
                pcm[(i - start) * 2 + 1] = (byte) (sample >> 8);
            }
            playPcm(pcm);
        }
    }

    static int ulawToLinear(byte value) {
        // The byte is inverted, the low four bits form the mantissa and bits 4 to 6 set its shift;
        // the sign bit chooses the sign. For example, 0xFF gives 0.
        int u = ~value & 0xff;
        int t = ((u & 0x0f) << 3) + 0x84;
        t <<= (u & 0x70) >> 4;
        return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
    }

    static int alawToLinear(byte value) {
        // Alternate bits are flipped. Segment 0 is linear and higher segments are shifted up, and
        // a set sign bit gives a positive value. For example, 0xD5 gives 8.
        int a = (value ^ 0x55) & 0xff;
        int t = (a & 0x0f) << 4;
        int segment = (a & 0x70) >> 4;
        if (segment == 0)
            t += 8;
        else
            t = (t + 0x108) << (segment - 1);
        return (a & 0x80) != 0 ? t : -t;
    }

    /**
     * AAC-hbr (RFC 3640): the AU headers, then the access units.
     */
    void processAac(byte[] d, int start, int end) {
        if (end - start < 2)
            return;
        // The defaults of 13 and 3 make each AU header 16 bits, so an AU-headers-length of 16
        // means one unit starting 4 bytes into the payload.
        int sizeLength = audio.parameters.containsKey("sizelength") ? Integer.parseInt(audio.parameters.get("sizelength")) : 13;
        int indexLength = audio.parameters.containsKey("indexlength") ? Integer.parseInt(audio.parameters.get("indexlength")) : 3;
        int headerBits = ((d[start] & 0xff) << 8) | (d[start + 1] & 0xff);
        // A bit cursor over the whole array, at the first AU header. p is the first access unit
        // after the headers, rounded up to whole bytes.
        int bitPosition = (start + 2) * 8;
        int p = start + 2 + (headerBits + 7) / 8;
        for (int i = 0; sizeLength + indexLength > 0 && i < headerBits / (sizeLength + indexLength) && p < end; i++) {
            int size = 0;
            for (int b = 0; b < sizeLength; b++, bitPosition++)
                size = (size << 1) | ((d[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1);
            bitPosition += indexLength;
            // A size running past the packet stops the walk.
            if (p + size > end)
                break;
            byte[] accessUnit = Arrays.copyOfRange(d, p, p + size);
            p += size;
            recordAudio(accessUnit);
            // The i-th unit in a packet is 1024 samples after the packet timestamp; e.g. at 48000
            // Hz, unit 1 of the first packet is at 21333 µs.
            if (!recording)
                decodeAac(accessUnit, (((audio.timestamp - firstAudioTimestamp) & 0xFFFFFFFFL) + 1024L * i) * 1000000L / audioSampleRate);
        }
    }

    void decodeAac(byte[] accessUnit, long timeMicros) {
        synchronized (audioLock) {
            if (audioDecoder == null)
                return;
            try {
                // Waits up to 10 ms for an input buffer, and if none comes, this unit is dropped.
                int index = audioDecoder.dequeueInputBuffer(10000);
                if (index >= 0) {
                    ByteBuffer input = audioDecoder.getInputBuffers()[index];
                    ((Buffer) input).clear();
                    input.put(accessUnit);
                    audioDecoder.queueInputBuffer(index, 0, accessUnit.length, timeMicros, 0);
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Up to ten decoded outputs are played without waiting. Other negative indexes,
                // such as format changes, are passed over.
                for (int i = 0; i < 10; i++) {
                    index = audioDecoder.dequeueOutputBuffer(info, 0);
                    if (index == MediaCodec.INFO_TRY_AGAIN_LATER)
                        break;
                    if (index >= 0) {
                        ByteBuffer output = audioDecoder.getOutputBuffers()[index];
                        byte[] pcm = new byte[info.size];
                        ((Buffer) output).position(info.offset);
                        output.get(pcm);
                        audioDecoder.releaseOutputBuffer(index, false);
                        playPcm(pcm);
                    }
                }
            } catch (Exception ex) {
                utility.logException(activity, "Exception in decoding AAC:", ex);
            }
        }
    }

    void playPcm(byte[] pcm) {
        synchronized (audioLock) {
            // Muted audio is dropped rather than held.
            if (audioTrack != null && !muteFlag.value)
                audioTrack.write(pcm, 0, pcm.length);
        }
    }

    /**
     * The speaker, and for AAC the decoder, once PLAY has been answered.
     */
    void startAudio() {
        if (!hasAudio || recording)
            return;
        synchronized (audioLock) {
            try {
                // Anything but two channels plays as mono.
                int channels = audio.channels == 2 ? 2 : 1;
                if (audioEncoding == AudioEncoding.mpeg4_generic && audioDecoder == null && audioConfig != null) {
                    // The fmtp config is hex: "1190" gives the bytes 0x11 0x90, which become the
                    // decoder's csd-0.
                    byte[] config = new byte[audioConfig.length() / 2];
                    for (int i = 0; i < config.length; i++)
                        config[i] = (byte) Integer.parseInt(audioConfig.substring(2 * i, 2 * i + 2), 16);
                    MediaCodec codec = MediaCodec.createDecoderByType("audio/mp4a-latm");
                    MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", audioSampleRate, channels);
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(config));
                    codec.configure(format, null, null, 0);
                    codec.start();
                    audioDecoder = codec;
                }
                if (audioTrack == null) {
                    int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                    // The buffer holds at least sampleRate*channels bytes, which is half a second
                    // of 16-bit audio, e.g. 8000 bytes at 8000 Hz mono.
                    int size = Math.max(AudioTrack.getMinBufferSize(audioSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT), audioSampleRate * channels);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
                }
                // play is called only when the track is not already playing, so a second PLAY
                // reply does not restart it.
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                    audioTrack.play();
            } catch (Exception ex) {
                utility.logException(activity, "Exception in starting the audio:", ex);
            }
        }
    }

    /**
     * Answers each sender report with a receiver report and an SDES packet.
     */
    void processRtcp(TrackState track, byte[] d, int start, int end) throws IOException {
        if (track == null)
            return;
        // Walks the compound RTCP packet, where each part's length field counts 32-bit words minus
        // one, so a length of 6 means 28 bytes. Only sender reports, type 200, are answered.
        for (int p = start; p + 20 <= end; p += (((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff)) * 4 + 4) {
            if ((d[p + 1] & 0xff) != 200)
                continue;
            // expected is the extended highest sequence minus the first, plus 1. The fraction lost
            // in the interval is an 8-bit fixed-point share; e.g. 10 lost of 100 expected gives
            // 25.
            int extendedMax = track.cycles + track.maxSeq;
            int expected = track.started ? extendedMax - track.baseSeq + 1 : 0;
            int expectedInterval = expected - track.expectedPrior, receivedInterval = track.received - track.receivedPrior;
            track.expectedPrior = expected;
            track.receivedPrior = track.received;
            int lostInterval = expectedInterval - receivedInterval;
            byte fractionLost = (byte) (expectedInterval == 0 || lostInterval <= 0 ? 0 : (lostInterval << 8) / expectedInterval);
            RtcpReceiverReportPacket rr = new RtcpReceiverReportPacket(this, iRtcpSsrc, readInt(d, p + 4), fractionLost,
                    expected - track.received, extendedMax, (int) track.jitter, 0);
            // The last-SR field is the middle 32 bits of the sender's NTP timestamp, at offset 10
            // of the report.
            rr.reportBlock.lastSr = readInt(d, p + 10);
            List<Byte> bytes = rr.toBytes();
            bytes.addAll(new RtcpSdesPacket(this, iRtcpSsrc, "Onvifer").toBytes());
            byte[] packet = new byte[bytes.size()];
            for (int i = 0; i < packet.length; i++)
                packet[i] = bytes.get(i);
            // Interleaved reports go on the track's RTCP channel behind a '$' frame header. On UDP
            // they go from the track's RTCP socket to the server RTCP port taken from SETUP.
            if ("HTTP".equals(sTransport) || "TCP".equals(sTransport)) {
                byte[] framed = new byte[packet.length + 4];
                framed[0] = '$';
                framed[1] = (byte) (track.channel + 1);
                framed[2] = (byte) (packet.length >> 8);
                framed[3] = (byte) packet.length;
                System.arraycopy(packet, 0, framed, 4, packet.length);
                writeRtsp(framed);
            } else {
                DatagramSocket socket = track == video ? udpVideoRtcp : udpAudioRtcp;
                socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(uri.getHost()), track.serverRtcpPort));
            }
        }
    }
}
