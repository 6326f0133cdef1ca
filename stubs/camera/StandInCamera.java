/*
 * Stand-in for a real ONVIF IP camera, which cannot be had here (DESIGN.md D7): a plain test device,
 * not a product. On 127.0.0.1 only it serves the ONVIF device, media and PTZ services (SOAP 1.2, checking
 * the WS-Security UsernameToken digest), a JPEG snapshot and an MJPEG stream over HTTP (Basic login), RTSP
 * (Digest or Basic login) with RTP over TCP interleaved, UDP or tunnelled in HTTP on the RTSP port: H.264
 * from clip.h264 beside this file or RTP/JPEG of drawn frames, plus a G.711 PCMU tone or, for a profile given
 * the AAC encoder configuration, AAC-hbr (RFC 3640) from clip.aac beside this file; and WS-Discovery
 * ProbeMatches on UDP 127.0.0.1:3702.
 * It keeps presets, PTZ position, configurations and profiles so that changes read back, and records
 * what it received for tests.
 *
 * On its own:  java stubs/camera/StandInCamera.java [--http 8080] [--rtsp 8554] [--user admin]
 *              [--password admin] [--discovery 3702 | --no-discovery] [--clip stubs/camera/clip.h264]
 * In a test:   StandInCamera cam = new StandInCamera("admin", "secret").start(); ... cam.stop();
 *
 * clip.h264 (160x120, 10 fps, 4 s, baseline, SPS/PPS before each IDR) was made with Debian's ffmpeg:
 *   ffmpeg -f lavfi -i testsrc=size=160x120:rate=10 -t 4 -c:v libx264 -profile:v baseline -pix_fmt yuv420p
 *     -g 10 -bf 0 -x264-params repeat-headers=1 -b:v 120k -bsf:v filter_units=remove_types=6 -f h264 clip.h264
 * clip.aac (ADTS, AAC-LC, 16 kHz mono, 16 kbit/s, a 440 Hz tone of 4 s) was made with Debian's ffmpeg:
 *   ffmpeg -f lavfi -i sine=frequency=440:sample_rate=16000:duration=4 -c:a aac -b:a 16k -ac 1 -flags +bitexact -f adts clip.aac
 */
package camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StandInCamera {
    static final String TT = "http://www.onvif.org/ver10/schema", SP = "http://www.onvif.org/ver10/tptz/", REALM = "StandInCamera",
            NAME = "Stand-in Camera", MODEL = "SIC-100", METHODS = "OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN, GET_PARAMETER, SET_PARAMETER";
    static final String[] KINDS = {"VideoSource", "AudioSource", "VideoEncoder", "AudioEncoder", "VideoAnalytics", "PTZ", "Metadata"};
    static final Pattern CONFIG_OP = Pattern.compile("(Get|Set|Add|Remove)(VideoSource|VideoEncoder|AudioSource|AudioEncoder|VideoAnalytics|Metadata|PTZ|AudioOutput|AudioDecoder)Configuration(s|Options)?");
    static final Charset L1 = StandardCharsets.ISO_8859_1, U8 = StandardCharsets.UTF_8;
    static final InetAddress LO = InetAddress.getLoopbackAddress();
    static final int FPS = 10, MTU = 1400;
    static final String MULTICAST = "<Multicast><Address><Type>IPv4</Type><IPv4Address>0.0.0.0</IPv4Address></Address><Port>0</Port><TTL>1</TTL><AutoStart>false</AutoStart></Multicast><SessionTimeout>PT60S</SessionTimeout>";

    final String user, password, nonce = hex(random(16)), uuid = UUID.randomUUID().toString();
    /** Clip files (Annex B H.264, ADTS AAC), read by start(). */
    public String clip = "stubs/camera/clip.h264", aacClip = "stubs/camera/clip.aac";
    /** How far the device clock runs ahead of this machine's clock, in ms. */
    public volatile long clockOffset;
    /** Whether the PTZ spaces include the relative ones; without them the app moves continuously. */
    public volatile boolean relativePtz = true;
    /** Whether RTSP tunnelled in HTTP is served; without it the tunnel's GET is answered 501. */
    public volatile boolean httpTunnel = true;
    /** Parameter sets that the SDP lists after the SPS and PPS, each Base64 after a comma (sprop-parameter-sets may hold more than two). */
    public volatile String moreParameterSets = "";

    int httpPort, rtspPort;
    ServerSocket http, rtsp;
    DatagramSocket discovery;
    volatile boolean running;
    List<Thread> acceptors = List.of();
    final Set<Closeable> open = Collections.synchronizedSet(new HashSet<>());
    final List<String> ops = new CopyOnWriteArrayList<>(), moves = new CopyOnWriteArrayList<>(), rtspLog = new CopyOnWriteArrayList<>();
    final Map<Integer, byte[]> rtcpIn = new HashMap<>();
    final Map<String, Session> tunnels = new ConcurrentHashMap<>();   // x-sessioncookie -> the session of its GET
    List<List<byte[]>> frames;
    byte[] sps, pps;
    List<byte[]> aacFrames;   // raw AAC frames of clip.aac
    int aacRate, aacChannels;
    String aacConfig;         // AudioSpecificConfig, hex

    // device state, guarded by this
    final Document store;
    final Map<String, Element> configs = new LinkedHashMap<>();
    final Map<String, String[]> profiles = new LinkedHashMap<>();   // token -> {name, one configuration token per KINDS entry}
    final Map<String, float[]> presets = new LinkedHashMap<>();     // token -> pan, tilt, zoom
    final Map<String, String> presetNames = new LinkedHashMap<>();
    int presetCount;
    double pan, tilt, zoom, vPan, vTilt, vZoom;
    long moveTime, moveUntil;

    public StandInCamera(String user, String password) {
        this.user = user;
        this.password = password;
        String ptzSpaces = "";
        for (String s : new String[]{"AbsolutePantTiltPosition:PanTilt:Position", "AbsoluteZoomPosition:Zoom:Position", "RelativePanTiltTranslation:PanTilt:Translation",
                "RelativeZoomTranslation:Zoom:Translation", "ContinuousPanTiltVelocity:PanTilt:Velocity", "ContinuousZoomVelocity:Zoom:Velocity"}) {
            String[] p = s.split(":");
            ptzSpaces += "<Default" + p[0] + "Space>" + SP + p[1] + "Spaces/" + p[2] + "GenericSpace</Default" + p[0] + "Space>";
        }
        store = parse(("<c xmlns='" + TT + "'>"
                + "<VideoSourceConfiguration token='vsc0'><Name>Video source</Name><UseCount>0</UseCount><SourceToken>vs0</SourceToken><Bounds x='0' y='0' width='640' height='480'/></VideoSourceConfiguration>"
                + "<VideoEncoderConfiguration token='vec_h264'><Name>H264 encoder</Name><UseCount>0</UseCount><Encoding>H264</Encoding><Resolution><Width>160</Width><Height>120</Height></Resolution><Quality>7</Quality>"
                + "<RateControl><FrameRateLimit>10</FrameRateLimit><EncodingInterval>1</EncodingInterval><BitrateLimit>128</BitrateLimit></RateControl><H264><GovLength>10</GovLength><H264Profile>Baseline</H264Profile></H264>" + MULTICAST + "</VideoEncoderConfiguration>"
                + "<VideoEncoderConfiguration token='vec_jpeg'><Name>JPEG encoder</Name><UseCount>0</UseCount><Encoding>JPEG</Encoding><Resolution><Width>320</Width><Height>240</Height></Resolution><Quality>7</Quality>"
                + "<RateControl><FrameRateLimit>5</FrameRateLimit><EncodingInterval>1</EncodingInterval><BitrateLimit>512</BitrateLimit></RateControl>" + MULTICAST + "</VideoEncoderConfiguration>"
                + "<AudioSourceConfiguration token='asc0'><Name>Audio source</Name><UseCount>0</UseCount><SourceToken>as0</SourceToken></AudioSourceConfiguration>"
                + "<AudioEncoderConfiguration token='aec0'><Name>G711 encoder</Name><UseCount>0</UseCount><Encoding>G711</Encoding><Bitrate>64</Bitrate><SampleRate>8</SampleRate>" + MULTICAST + "</AudioEncoderConfiguration>"
                + "<AudioEncoderConfiguration token='aec_aac'><Name>AAC encoder</Name><UseCount>0</UseCount><Encoding>AAC</Encoding><Bitrate>16</Bitrate><SampleRate>16</SampleRate>" + MULTICAST + "</AudioEncoderConfiguration>"
                + "<VideoAnalyticsConfiguration token='va0'><Name>Analytics</Name><UseCount>0</UseCount><AnalyticsEngineConfiguration/><RuleEngineConfiguration/></VideoAnalyticsConfiguration>"
                + "<PTZConfiguration token='ptz0'><Name>PTZ</Name><UseCount>0</UseCount><NodeToken>ptznode0</NodeToken>" + ptzSpaces
                + "<DefaultPTZSpeed><PanTilt x='0.5' y='0.5'/><Zoom x='0.5'/></DefaultPTZSpeed><DefaultPTZTimeout>PT10S</DefaultPTZTimeout></PTZConfiguration>"
                + "<MetadataConfiguration token='meta0'><Name>Metadata</Name><UseCount>0</UseCount><PTZStatus><Status>true</Status><Position>true</Position></PTZStatus>" + MULTICAST + "</MetadataConfiguration>"
                + "</c>").getBytes(U8));
        for (Element e = firstChild(store.getDocumentElement()); e != null; e = next(e)) configs.put(e.getAttribute("token"), e);
        profiles.put("profile_h264", new String[]{"H264 stream", "vsc0", "asc0", "vec_h264", "aec0", null, "ptz0", null});
        profiles.put("profile_jpeg", new String[]{"JPEG stream", "vsc0", null, "vec_jpeg", null, null, "ptz0", null});
    }

    // ---------------------------------------------------------------- life cycle and read-back API

    /** Starts on free HTTP and RTSP ports, with WS-Discovery on 127.0.0.1:3702 (left out, with a warning, when that port is taken). */
    public StandInCamera start() throws IOException {
        return start(0, 0, 3702);
    }

    /** Port 0 = any free port; discoveryPort -1 = no WS-Discovery. */
    public StandInCamera start(int httpPort, int rtspPort, int discoveryPort) throws IOException {
        loadClip(Files.readAllBytes(Paths.get(clip)));
        loadAac(Files.readAllBytes(Paths.get(aacClip)));
        // Both servers bind to the loopback address only, so unlike a camera on a network, nothing
        // on another host can reach them.
        http = new ServerSocket(httpPort, 50, LO);
        rtsp = new ServerSocket(rtspPort, 50, LO);
        this.httpPort = http.getLocalPort();
        this.rtspPort = rtsp.getLocalPort();
        running = true;
        if (discoveryPort >= 0)
            try {
                // The socket is bound to the loopback address and never joins the WS-Discovery
                // multicast group that devices listen on. Only probes sent straight to this
                // address and port are answered.
                discovery = new DatagramSocket(new InetSocketAddress(LO, discoveryPort));
                thread(this::discover);
            } catch (SocketException e) {
                System.err.println("StandInCamera: no WS-Discovery, port " + discoveryPort + ": " + e.getMessage());
            }
        acceptors = List.of(thread(() -> accept(http, true)), thread(() -> accept(rtsp, false)));
        return this;
    }

    public void stop() {
        running = false;
        close(http, rtsp, discovery);
        close(open.toArray(new Closeable[0]));
        for (Thread t : acceptors)   // the ports are free once these have seen their sockets closed
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
    }

    public int httpPort() { return httpPort; }
    public int rtspPort() { return rtspPort; }
    /** host:port as a user types it into the app. */
    public String address() { return "127.0.0.1:" + httpPort; }
    public String rtspUrl(String profile) { return "rtsp://127.0.0.1:" + rtspPort + "/" + profile; }
    public String snapshotUrl() { return "http://" + address() + "/snapshot.jpg"; }
    public String mjpegUrl() { return "http://" + address() + "/mjpeg"; }
    /** SOAP actions received with valid credentials, in order. */
    public List<String> operations() { return new ArrayList<>(ops); }
    /** PTZ requests: "ContinuousMove profile_h264 pan=-0.25,0.0", "RelativeMove profile_h264 zoom=0.2", "Stop profile_h264", "SetPreset preset_1 door", "GotoPreset preset_1", "RemovePreset preset_1". */
    public List<String> moves() { return new ArrayList<>(moves); }
    /** RTSP requests, "METHOD url". */
    public List<String> rtspRequests() { return new ArrayList<>(rtspLog); }
    /** Preset token -> name. */
    public synchronized Map<String, String> presets() { return new LinkedHashMap<>(presetNames); }
    /** Current pan, tilt (-1..1) and zoom (0..1). */
    public synchronized float[] position() { advance(); return new float[]{(float) pan, (float) tilt, (float) zoom}; }
    /** The last RTCP packet received for track 1 (video) or 2 (audio), or null. */
    public byte[] lastRtcp(int track) { synchronized (rtcpIn) { return rtcpIn.get(track); } }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i < args.length; i++) o.put(args[i], args[i].equals("--no-discovery") ? "-1" : i + 1 < args.length ? args[++i] : "");
        StandInCamera c = new StandInCamera(o.getOrDefault("--user", "admin"), o.getOrDefault("--password", "admin"));
        c.clip = o.getOrDefault("--clip", c.clip);
        c.start(Integer.parseInt(o.getOrDefault("--http", "8080")), Integer.parseInt(o.getOrDefault("--rtsp", "8554")),
                Integer.parseInt(o.getOrDefault("--no-discovery", o.getOrDefault("--discovery", "3702"))));
        System.out.println("Stand-in camera at " + c.address() + ", user " + c.user + ", password " + c.password + "\n  ONVIF  " + c.xaddr("device")
                + "\n  RTSP   " + c.rtspUrl("profile_h264") + " and " + c.rtspUrl("profile_jpeg") + "\n  MJPEG  " + c.mjpegUrl() + "\n  JPEG   " + c.snapshotUrl()
                + (c.discovery != null ? "\n  WS-Discovery on udp 127.0.0.1:" + c.discovery.getLocalPort() : ""));
        Runtime.getRuntime().addShutdownHook(new Thread(c::stop));
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- sockets

    void accept(ServerSocket server, boolean isHttp) {
        while (running)
            try {
                Socket s = server.accept();
                open.add(s);
                thread(() -> {
                    try (s) {
                        if (isHttp) serveHttp(s); else serveRtsp(s);
                    } catch (IOException | RuntimeException e) {
                        // the client went away or sent nonsense
                    } finally {
                        open.remove(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
    }

    static Thread thread(Runnable r) {
        Thread t = new Thread(r, "StandInCamera");
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void close(Closeable... cs) {
        for (Closeable c : cs)
            try {
                if (c != null) c.close();
            } catch (IOException e) {
                // already closed
            }
    }

    static String readLine(InputStream in, int first) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = first; c != '\n'; c = in.read()) {
            if (c < 0) return b.length() == 0 ? null : b.toString();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    /** Reads the header lines (names in lower case) and skips a body of Content-Length bytes, which it returns. */
    static byte[] headers(InputStream in, Map<String, String> h) throws IOException {
        for (String l = readLine(in, in.read()); l != null && !l.isEmpty(); l = readLine(in, in.read())) {
            int i = l.indexOf(':');
            if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
        }
        // the POST of an RTSP-over-HTTP tunnel announces a length that its requests fill only over time
        return "application/x-rtsp-tunnelled".equals(h.get("content-type")) ? new byte[0] : in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
    }

    /** Basic or Digest (RFC 2617) credentials against the camera's own user and password. */
    boolean authorized(String auth, String method) {
        try {
            if (auth.regionMatches(true, 0, "Basic ", 0, 6))
                return (user + ":" + password).equals(new String(Base64.getDecoder().decode(auth.substring(6).trim()), U8));
            Map<String, String> p = new HashMap<>();
            Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]+))").matcher(auth);
            while (m.find()) p.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2) != null ? m.group(2) : m.group(3));
            // The uri parameter is hashed as the client sent it and never compared with the
            // request's own URI. A Digest server is expected to make that comparison.
            String ha1 = md5(user + ":" + REALM + ":" + password), ha2 = md5(method + ":" + p.get("uri"));
            String mid = p.containsKey("qop") ? p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" : "";
            return auth.regionMatches(true, 0, "Digest ", 0, 7) && user.equals(p.get("username")) && nonce.equals(p.get("nonce"))
                    && md5(ha1 + ":" + nonce + ":" + mid + ha2).equalsIgnoreCase(p.get("response"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- HTTP: ONVIF services, snapshot, MJPEG

    void serveHttp(Socket s) throws IOException {
        s.setSoTimeout(30000);
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        // Each connection serves one request and every reply says Connection: close. An HTTP/1.1
        // server keeps a connection open for further requests by default.
        String[] rl = String.valueOf(readLine(in, in.read())).split(" ");
        Map<String, String> h = new HashMap<>();
        byte[] body = headers(in, h);
        URI uri = URI.create(rl.length > 1 ? rl[1] : "/");
        String path = uri.getPath(), q = uri.getQuery(), profile = q != null && q.startsWith("profile=") ? q.substring(8) : "profile_jpeg";
        if (path.matches("/onvif/(device|media|ptz)_service")) {
            String[] r = soap(path, body);
            reply(out, r[0], "application/soap+xml; charset=utf-8", r[1].getBytes(U8));
        } else if (!path.equals("/snapshot.jpg") && !path.equals("/mjpeg"))
            reply(out, "404 Not Found", "text/plain", "Not found".getBytes(L1));
        else if (!authorized(h.get("authorization"), rl[0]))
            out.write(("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"" + REALM + "\"\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(L1));
        else if (path.equals("/snapshot.jpg"))
            reply(out, "200 OK", "image/jpeg", jpeg(profile, 0));
        else {
            out.write("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n".getBytes(L1));
            long t0 = System.currentTimeMillis();
            for (int n = 0; running; n++) {
                byte[] j = jpeg(profile, n);
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + j.length + "\r\n\r\n").getBytes(L1));
                out.write(j);
                out.write("\r\n".getBytes(L1));
                out.flush();
                pace(t0, (n + 1) * 1000L / frameRate(profile));
            }
        }
        out.flush();
    }

    static void reply(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(L1));
        out.write(body);
    }

    static void pace(long t0, long at) {
        try {
            Thread.sleep(Math.max(0, t0 + at - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A SOAP fault (code, subcode, reason) or, with a null code, an RTSP error (reason = extra headers). */
    static class Fault extends RuntimeException {
        final String status, code, subcode;

        Fault(String status, String code, String subcode, String reason) {
            super(reason);
            this.status = status;
            this.code = code;
            this.subcode = subcode;
        }
    }

    static Fault invalid(String subcode, String reason) {
        return new Fault("400 Bad Request", "s:Sender", "ter:" + subcode, reason);
    }

    static Fault notSupported() {
        return new Fault("500 Internal Server Error", "s:Receiver", "ter:ActionNotSupported", "Action not implemented");
    }

    /** Answers one request: {HTTP status, SOAP envelope}. The action is the local name of Body's first child. */
    String[] soap(String path, byte[] body) {
        String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tt=\"" + TT
                + "\" xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\""
                + " xmlns:ter=\"http://www.onvif.org/ver10/error\"><s:Body>";
        try {
            Document d = parse(body);
            Element op = firstChild(first(d.getDocumentElement(), "Body"));
            String name = op.getLocalName(), p = path.contains("media") ? "trt" : path.contains("ptz") ? "tptz" : "tds";
            if (!name.equals("GetSystemDateAndTime") && !tokenOk(d.getDocumentElement()))
                throw new Fault("401 Unauthorized", "s:Sender", "ter:NotAuthorized", null); // as cameras that give no reason text
            ops.add(name);
            String r;
            synchronized (this) {
                r = p.equals("tds") ? device(name, op) : p.equals("trt") ? media(name, op) : ptz(name, op);
            }
            return new String[]{"200 OK", env + "<" + p + ":" + name + "Response>" + r + "</" + p + ":" + name + "Response></s:Body></s:Envelope>"};
        } catch (RuntimeException e) {
            Fault f = e instanceof Fault ? (Fault) e : invalid("InvalidArgVal", "The request is not valid");
            // A fault with a null message goes out without a Reason element, which SOAP 1.2
            // requires in every fault.
            return new String[]{f.status, env + "<s:Fault><s:Code><s:Value>" + f.code + "</s:Value><s:Subcode><s:Value>" + f.subcode
                    + "</s:Value></s:Subcode></s:Code>" + (f.getMessage() == null ? "" : "<s:Reason><s:Text xml:lang=\"en\">" + esc(f.getMessage()) + "</s:Text></s:Reason>")
                    + "</s:Fault></s:Body></s:Envelope>"};
        }
    }

    /** WS-Security UsernameToken: Password = Base64(SHA-1(nonce + created + password)), Created within 5 minutes of the device clock. */
    boolean tokenOk(Element env) {
        String pw = text(env, "Password"), n = text(env, "Nonce"), c = text(env, "Created");
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(Base64.getDecoder().decode(n));
            sha.update(c.getBytes(U8));
            sha.update(password.getBytes(U8));
            return user.equals(text(env, "Username")) && Math.abs(Instant.parse(c).toEpochMilli() - now()) < 300000
                    && Base64.getEncoder().encodeToString(sha.digest()).equals(pw);
        } catch (Exception e) {
            return false;
        }
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    String xaddr(String service) {
        return "http://" + address() + "/onvif/" + service + "_service";
    }

    static String flags(String value, String... names) {
        StringBuilder b = new StringBuilder();
        for (String n : names) b.append("<tt:").append(n).append('>').append(value).append("</tt:").append(n).append('>');
        return b.toString();
    }

    String device(String name, Element op) {
        switch (name) {
            case "GetSystemDateAndTime":
                ZonedDateTime t = Instant.ofEpochMilli(now()).atZone(ZoneOffset.UTC);
                String dt = "<tt:Time><tt:Hour>" + t.getHour() + "</tt:Hour><tt:Minute>" + t.getMinute() + "</tt:Minute><tt:Second>" + t.getSecond()
                        + "</tt:Second></tt:Time><tt:Date><tt:Year>" + t.getYear() + "</tt:Year><tt:Month>" + t.getMonthValue() + "</tt:Month><tt:Day>" + t.getDayOfMonth() + "</tt:Day></tt:Date>";
                return "<tds:SystemDateAndTime><tt:DateTimeType>Manual</tt:DateTimeType><tt:DaylightSavings>false</tt:DaylightSavings><tt:TimeZone><tt:TZ>UTC0</tt:TZ></tt:TimeZone>"
                        + "<tt:UTCDateTime>" + dt + "</tt:UTCDateTime><tt:LocalDateTime>" + dt + "</tt:LocalDateTime></tds:SystemDateAndTime>";
            case "GetDeviceInformation":
                return "<tds:Manufacturer>Stand-in</tds:Manufacturer><tds:Model>" + MODEL + "</tds:Model><tds:FirmwareVersion>1.0</tds:FirmwareVersion>"
                        + "<tds:SerialNumber>" + uuid.substring(0, 8) + "</tds:SerialNumber><tds:HardwareId>" + MODEL + "</tds:HardwareId>";
            case "GetCapabilities":
                Set<String> cat = new HashSet<>();
                NodeList l = op.getElementsByTagNameNS("*", "Category");
                for (int i = 0; i < l.getLength(); i++) cat.addAll(Arrays.asList(l.item(i).getTextContent().trim().split("\\s+")));
                if (cat.isEmpty() || cat.contains("All")) cat = Set.of("Device", "Media", "PTZ");
                if (!Set.of("Device", "Media", "PTZ").containsAll(cat))
                    throw new Fault("500 Internal Server Error", "s:Receiver", "ter:NoSuchService", "The device has no such service");
                return "<tds:Capabilities>" + (cat.contains("Device") ? "<tt:Device><tt:XAddr>" + xaddr("device") + "</tt:XAddr><tt:System>"
                        + flags("false", "DiscoveryResolve", "DiscoveryBye", "RemoteDiscovery", "SystemBackup", "SystemLogging", "FirmwareUpgrade")
                        + "<tt:SupportedVersions><tt:Major>2</tt:Major><tt:Minor>40</tt:Minor></tt:SupportedVersions><tt:SupportedVersions><tt:Major>2</tt:Major><tt:Minor>60</tt:Minor></tt:SupportedVersions></tt:System>"
                        + "<tt:IO><tt:InputConnectors>0</tt:InputConnectors><tt:RelayOutputs>0</tt:RelayOutputs></tt:IO></tt:Device>" : "")
                        + (cat.contains("Media") ? "<tt:Media><tt:XAddr>" + xaddr("media") + "</tt:XAddr><tt:StreamingCapabilities>" + flags("false", "RTPMulticast", "RTP_TCP")
                        + flags("true", "RTP_RTSP_TCP") + "</tt:StreamingCapabilities></tt:Media>" : "")
                        + (cat.contains("PTZ") ? "<tt:PTZ><tt:XAddr>" + xaddr("ptz") + "</tt:XAddr></tt:PTZ>" : "") + "</tds:Capabilities>";
            case "GetServices":
                StringBuilder b = new StringBuilder();
                for (String[] s : new String[][]{{"ver10/device", "device", "tds"}, {"ver10/media", "media", "trt"}, {"ver20/ptz", "ptz", "tptz"}})
                    b.append("<tds:Service><tds:Namespace>http://www.onvif.org/").append(s[0]).append("/wsdl</tds:Namespace><tds:XAddr>").append(xaddr(s[1])).append("</tds:XAddr>")
                            .append("true".equals(text(op, "IncludeCapability")) ? "<tds:Capabilities>" + serviceCapabilities(s[2]) + "</tds:Capabilities>" : "")
                            .append("<tds:Version><tt:Major>2</tt:Major><tt:Minor>40</tt:Minor></tds:Version></tds:Service>");
                return b.toString();
            case "GetServiceCapabilities":
                return serviceCapabilities("tds");
            case "GetScopes":
                StringBuilder sc = new StringBuilder();
                for (String s : scopes())
                    sc.append("<tds:Scopes><tt:ScopeDef>").append(s.contains("/name/") ? "Configurable" : "Fixed").append("</tt:ScopeDef><tt:ScopeItem>").append(s).append("</tt:ScopeItem></tds:Scopes>");
                return sc.toString();
            case "GetNetworkInterfaces":
                String link = "<tt:AutoNegotiation>true</tt:AutoNegotiation><tt:Speed>100</tt:Speed><tt:Duplex>Full</tt:Duplex>";
                // The interface, its hardware address and its manual loopback IPv4 setting are
                // fixed text. SetNetworkInterfaces falls to ActionNotSupported, so nothing here
                // ever changes.
                return "<tds:NetworkInterfaces token=\"eth0\"><tt:Enabled>true</tt:Enabled><tt:Info><tt:Name>eth0</tt:Name><tt:HwAddress>02:00:00:00:00:01</tt:HwAddress><tt:MTU>1500</tt:MTU></tt:Info>"
                        + "<tt:Link><tt:AdminSettings>" + link + "</tt:AdminSettings><tt:OperSettings>" + link + "</tt:OperSettings><tt:InterfaceType>6</tt:InterfaceType></tt:Link>"
                        + "<tt:IPv4><tt:Enabled>true</tt:Enabled><tt:Config><tt:Manual><tt:Address>127.0.0.1</tt:Address><tt:PrefixLength>8</tt:PrefixLength></tt:Manual><tt:DHCP>false</tt:DHCP></tt:Config></tt:IPv4></tds:NetworkInterfaces>";
            case "GetDNS":
                return "<tds:DNSInformation><tt:FromDHCP>false</tt:FromDHCP><tt:SearchDomain>localdomain</tt:SearchDomain><tt:DNSManual><tt:Type>IPv4</tt:Type><tt:IPv4Address>127.0.0.1</tt:IPv4Address></tt:DNSManual></tds:DNSInformation>";
            case "GetZeroConfiguration":
                return "<tds:ZeroConfiguration><tt:InterfaceToken>eth0</tt:InterfaceToken><tt:Enabled>false</tt:Enabled></tds:ZeroConfiguration>";
            case "GetCertificatesStatus": case "GetDot1XConfigurations": case "GetDPAddresses":
                return "";   // no certificates, no 802.1X, no device proxy
            default:
                throw notSupported();
        }
    }

    /** The capabilities of one service in the service form (attributes; one left out is false). */
    String serviceCapabilities(String p) {
        if (p.equals("tds"))
            return "<tds:Capabilities><tds:Network IPFilter=\"false\" ZeroConfiguration=\"false\"/><tds:Security UsernameToken=\"true\" TLS1.2=\"false\"/>"
                    + "<tds:System DiscoveryResolve=\"false\" FirmwareUpgrade=\"false\"/><tds:Misc/></tds:Capabilities>";
        if (p.equals("trt"))
            return "<trt:Capabilities SnapshotUri=\"true\"><trt:ProfileCapabilities MaximumNumberOfProfiles=\"" + profiles.size() + "\"/>"
                    + "<trt:StreamingCapabilities RTP_RTSP_TCP=\"true\" RTPMulticast=\"false\"/></trt:Capabilities>";
        return "<tptz:Capabilities EFlip=\"false\" Reverse=\"false\"/>";
    }

    List<String> scopes() {
        return List.of("onvif://www.onvif.org/type/video_encoder", "onvif://www.onvif.org/type/audio_encoder", "onvif://www.onvif.org/type/ptz",
                "onvif://www.onvif.org/name/" + URLEncoder.encode(NAME, U8).replace("+", "%20"), "onvif://www.onvif.org/hardware/" + MODEL);
    }

    String media(String name, Element op) {
        Matcher m = CONFIG_OP.matcher(name);
        if (m.matches()) return configOp(m.group(1), m.group(2), m.group(3), op);
        switch (name) {
            case "GetProfiles":
                StringBuilder b = new StringBuilder();
                for (String t : profiles.keySet()) b.append(profile(t, "trt:Profiles"));
                return b.toString();
            case "GetProfile":
                return profile(profileToken(op), "trt:Profile");
            case "GetStreamUri": case "GetSnapshotUri":
                String uri = name.equals("GetStreamUri") ? rtspUrl(profileToken(op)) : snapshotUrl() + "?profile=" + profileToken(op);
                return "<trt:MediaUri><tt:Uri>" + esc(uri) + "</tt:Uri><tt:InvalidAfterConnect>false</tt:InvalidAfterConnect><tt:InvalidAfterReboot>false</tt:InvalidAfterReboot><tt:Timeout>PT0S</tt:Timeout></trt:MediaUri>";
            case "GetServiceCapabilities":
                return serviceCapabilities("trt");
            case "GetVideoSources":
                return "<trt:VideoSources token=\"vs0\"><tt:Framerate>10</tt:Framerate><tt:Resolution><tt:Width>640</tt:Width><tt:Height>480</tt:Height></tt:Resolution></trt:VideoSources>";
            case "GetAudioSources":
                return "<trt:AudioSources token=\"as0\"><tt:Channels>1</tt:Channels></trt:AudioSources>";
            default:
                throw notSupported();
        }
    }

    String profileToken(Element op) {
        String t = text(op, "ProfileToken");
        if (!profiles.containsKey(t)) throw invalid("NoProfile", "The requested profile does not exist");
        return t;
    }

    String profile(String token, String tag) {
        String[] p = profiles.get(token);
        StringBuilder b = new StringBuilder("<" + tag + " token=\"" + token + "\" fixed=\"true\"><tt:Name>" + p[0] + "</tt:Name>");
        for (int i = 0; i < KINDS.length; i++)
            if (p[i + 1] != null) b.append(config(p[i + 1], "tt:" + KINDS[i] + "Configuration"));
        return b.append("</").append(tag).append(">").toString();
    }

    /** A stored configuration under the given tag, its UseCount counted over the profiles. */
    String config(String token, String tag) {
        int uses = 0;
        for (String[] p : profiles.values()) uses += Arrays.asList(p).subList(1, p.length).contains(token) ? 1 : 0;
        first(configs.get(token), "UseCount").setTextContent(String.valueOf(uses));
        return xml(configs.get(token), tag);
    }

    Element configOf(String kind, String token) {
        Element c = token == null ? null : configs.get(token);
        if (c == null || !c.getLocalName().equals(kind + "Configuration")) throw invalid("NoConfig", "The requested configuration does not exist");
        return c;
    }

    /** Get, Set, Add and Remove of the configurations of one kind, and Get of their options. */
    String configOp(String verb, String kind, String suffix, Element op) {
        String tag = kind.equals("PTZ") ? "tptz:PTZConfiguration" : "trt:Configuration";
        int slot = Arrays.asList(KINDS).indexOf(kind) + 1;
        if (verb.equals("Get") && suffix == null) return config(configOf(kind, text(op, kind.equals("PTZ") ? "PTZConfigurationToken" : "ConfigurationToken")).getAttribute("token"), tag);
        if (verb.equals("Get") && suffix.equals("s")) {
            StringBuilder b = new StringBuilder();
            for (Element c : configs.values())
                if (c.getLocalName().equals(kind + "Configuration")) b.append(config(c.getAttribute("token"), kind.equals("PTZ") ? tag : tag + "s"));
            return b.toString();
        }
        if (verb.equals("Get")) return options(kind, op);
        if (suffix != null || slot == 0) throw notSupported();
        if (verb.equals("Set")) {   // merge the given children into a copy, check it, then keep it
            Element in = first(op, kind.equals("PTZ") ? "PTZConfiguration" : "Configuration"), old = configOf(kind, in == null ? null : in.getAttribute("token")), c = (Element) old.cloneNode(true);
            for (Element ch = firstChild(in); ch != null; ch = next(ch)) {
                Element mine = firstChild(c);
                while (mine != null && !mine.getLocalName().equals(ch.getLocalName())) mine = next(mine);
                Node copy = store.importNode(ch, true);
                if (ch.getLocalName().equals("UseCount")) continue;
                if (mine != null) c.replaceChild(copy, mine); else c.appendChild(copy);
            }
            if (kind.equals("VideoEncoder") && !encoderOptions(text(c, "Encoding")).contains("<tt:Width>" + text(c, "Width") + "</tt:Width><tt:Height>" + text(c, "Height") + "<"))
                throw invalid("ConfigModify", "The configuration parameters are not possible to set");
            old.getParentNode().replaceChild(c, old);
            configs.put(c.getAttribute("token"), c);
            return "";
        }
        profiles.get(profileToken(op))[slot] = verb.equals("Add") ? configOf(kind, text(op, "ConfigurationToken")).getAttribute("token") : null;
        return "";
    }

    String options(String kind, Element op) {
        switch (kind) {
            case "VideoEncoder":
                return "<trt:Options><tt:QualityRange><tt:Min>1</tt:Min><tt:Max>10</tt:Max></tt:QualityRange>" + encoderOptions("JPEG") + encoderOptions("H264") + "</trt:Options>";
            case "AudioEncoder":
                return "<trt:Options><tt:Options><tt:Encoding>G711</tt:Encoding><tt:BitrateList><tt:Items>64</tt:Items></tt:BitrateList><tt:SampleRateList><tt:Items>8</tt:Items></tt:SampleRateList></tt:Options>"
                        + "<tt:Options><tt:Encoding>AAC</tt:Encoding><tt:BitrateList><tt:Items>16</tt:Items></tt:BitrateList><tt:SampleRateList><tt:Items>16</tt:Items></tt:SampleRateList></tt:Options></trt:Options>";
            case "VideoSource":
                return "<trt:Options><tt:BoundsRange>" + range("XRange", 0, 0) + range("YRange", 0, 0) + range("WidthRange", 640, 640) + range("HeightRange", 480, 480)
                        + "</tt:BoundsRange><tt:VideoSourceTokensAvailable>vs0</tt:VideoSourceTokensAvailable></trt:Options>";
            case "AudioSource":
                return "<trt:Options><tt:InputTokensAvailable>as0</tt:InputTokensAvailable></trt:Options>";
            case "PTZ":
                configOf("PTZ", text(op, "ConfigurationToken"));
                return "<tptz:PTZConfigurationOptions><tt:Spaces>" + spaces() + "</tt:Spaces><tt:PTZTimeout><tt:Min>PT1S</tt:Min><tt:Max>PT60S</tt:Max></tt:PTZTimeout></tptz:PTZConfigurationOptions>";
            default:
                throw notSupported();
        }
    }

    static String range(String tag, int min, int max) {
        return "<tt:" + tag + "><tt:Min>" + min + "</tt:Min><tt:Max>" + max + "</tt:Max></tt:" + tag + ">";
    }

    /** The encoder options of one encoding; H.264 comes only in the clip's size. */
    static String encoderOptions(String encoding) {
        String sizes = "H264".equals(encoding) ? "160x120" : "JPEG".equals(encoding) ? "160x120 320x240 640x480" : null;
        if (sizes == null) return "";
        StringBuilder b = new StringBuilder("<tt:" + encoding + ">");
        for (String s : sizes.split(" "))
            b.append("<tt:ResolutionsAvailable><tt:Width>").append(s.split("x")[0]).append("</tt:Width><tt:Height>").append(s.split("x")[1]).append("</tt:Height></tt:ResolutionsAvailable>");
        return b.append(encoding.equals("H264") ? range("GovLengthRange", 10, 10) : "").append(range("FrameRateRange", 1, 10)).append(range("EncodingIntervalRange", 1, 1))
                .append(encoding.equals("H264") ? "<tt:H264ProfilesSupported>Baseline</tt:H264ProfilesSupported>" : "").append("</tt:").append(encoding).append(">").toString();
    }

    String spaces() {
        StringBuilder b = new StringBuilder();
        for (String s : ("AbsolutePanTiltPositionSpace:PanTiltSpaces/PositionGenericSpace:-1 AbsoluteZoomPositionSpace:ZoomSpaces/PositionGenericSpace:0"
                + (relativePtz ? " RelativePanTiltTranslationSpace:PanTiltSpaces/TranslationGenericSpace:-1 RelativeZoomTranslationSpace:ZoomSpaces/TranslationGenericSpace:-1" : "")
                + " ContinuousPanTiltVelocitySpace:PanTiltSpaces/VelocityGenericSpace:-1 ContinuousZoomVelocitySpace:ZoomSpaces/VelocityGenericSpace:-1"
                + " PanTiltSpeedSpace:PanTiltSpaces/GenericSpeedSpace:0 ZoomSpeedSpace:ZoomSpaces/ZoomGenericSpeedSpace:0").split(" ")) {
            String[] p = s.split(":");
            int min = Integer.parseInt(p[2]);
            b.append("<tt:").append(p[0]).append("><tt:URI>").append(SP).append(p[1]).append("</tt:URI>").append(range("XRange", min, 1))
                    .append(p[1].startsWith("PanTilt") && !p[0].endsWith("SpeedSpace") ? range("YRange", -1, 1) : "").append("</tt:").append(p[0]).append('>');
        }
        return b.toString();
    }

    String ptz(String name, Element op) {
        if (name.matches("(Get|Set)Configuration(s|Options)?"))
            return configOp(name.substring(0, 3), "PTZ", name.endsWith("Options") ? "Options" : name.endsWith("s") ? "s" : null, op);
        if (name.equals("GetServiceCapabilities")) return serviceCapabilities("tptz");
        if (name.equals("GetNodes"))
            return "<tptz:PTZNode token=\"ptznode0\" FixedHomePosition=\"false\"><tt:Name>PTZ node</tt:Name><tt:SupportedPTZSpaces>" + spaces()
                    + "</tt:SupportedPTZSpaces><tt:MaximumNumberOfPresets>32</tt:MaximumNumberOfPresets><tt:HomeSupported>false</tt:HomeSupported></tptz:PTZNode>";
        if (!name.matches("ContinuousMove|RelativeMove|Stop|GetPresets|SetPreset|GotoPreset|RemovePreset|GetPresetTours")) throw notSupported();
        String profile = profileToken(op), token = text(op, "PresetToken");
        if (profiles.get(profile)[6] == null) throw invalid("NoPTZProfile", "The profile has no PTZ configuration");
        advance();
        switch (name) {
            case "GetPresetTours":
                return "";   // no tours
            case "ContinuousMove": case "RelativeMove":
                Element v = first(op, name.equals("ContinuousMove") ? "Velocity" : "Translation"), pt = first(v, "PanTilt"), z = first(v, "Zoom");
                float x = num(pt, "x"), y = num(pt, "y"), zx = num(z, "x");
                moves.add(name + " " + profile + (pt != null ? " pan=" + x + "," + y : "") + (z != null ? " zoom=" + zx : ""));
                if (name.equals("RelativeMove")) {
                    pan = clamp(pan + x, -1);
                    tilt = clamp(tilt + y, -1);
                    zoom = clamp(zoom + zx, 0);
                } else {
                    String timeout = text(op, "Timeout");
                    moveUntil = moveTime + (timeout != null ? Duration.parse(timeout) : Duration.ofSeconds(10)).toNanos();
                    if (pt != null) { vPan = x; vTilt = y; }
                    if (z != null) vZoom = zx;
                }
                return "";
            case "Stop":   // PanTilt / Zoom flags, both stop when absent
                String p = text(op, "PanTilt"), zf = text(op, "Zoom");
                moves.add("Stop " + profile + (p != null ? " PanTilt=" + p : "") + (zf != null ? " Zoom=" + zf : ""));
                if (!"false".equals(p)) vPan = vTilt = 0;
                if (!"false".equals(zf)) vZoom = 0;
                return "";
            case "GetPresets":
                StringBuilder b = new StringBuilder();
                for (Map.Entry<String, float[]> e : presets.entrySet())
                    b.append("<tptz:Preset token=\"").append(e.getKey()).append("\"><tt:Name>").append(esc(presetNames.get(e.getKey()))).append("</tt:Name><tt:PTZPosition>")
                            .append(String.format(Locale.ROOT, "<tt:PanTilt x=\"%.3f\" y=\"%.3f\" space=\"%sPanTiltSpaces/PositionGenericSpace\"/><tt:Zoom x=\"%.3f\" space=\"%sZoomSpaces/PositionGenericSpace\"/>",
                                    e.getValue()[0], e.getValue()[1], SP, e.getValue()[2], SP)).append("</tt:PTZPosition></tptz:Preset>");
                return b.toString();
            case "SetPreset":
                if (token != null && !presets.containsKey(token)) throw invalid("NoToken", "No such preset");
                // New tokens count up without any limit, although GetNodes reports a maximum of 32
                // presets. An ONVIF device answers a SetPreset beyond its maximum with a fault.
                if (token == null) token = "preset_" + ++presetCount;
                String pn = text(op, "PresetName");
                presets.put(token, new float[]{(float) pan, (float) tilt, (float) zoom});
                presetNames.put(token, pn != null ? pn : presetNames.getOrDefault(token, token));
                moves.add("SetPreset " + token + " " + presetNames.get(token));
                return "<tptz:PresetToken>" + token + "</tptz:PresetToken>";
            case "GotoPreset": case "RemovePreset":
                float[] to = presets.get(token);
                if (to == null) throw invalid("NoToken", "No such preset");
                moves.add(name + " " + token);
                if (name.equals("RemovePreset")) {
                    presets.remove(token);
                    presetNames.remove(token);
                } else {
                    pan = to[0]; tilt = to[1]; zoom = to[2];
                    vPan = vTilt = vZoom = 0;
                }
                return "";
            default:
                throw notSupported();
        }
    }

    static float num(Element e, String attr) {
        return e == null || e.getAttribute(attr).isEmpty() ? 0 : Float.parseFloat(e.getAttribute(attr));
    }

    static double clamp(double v, double min) {
        return Math.max(min, Math.min(1, v));
    }

    /** Moves the position on by the continuous velocity (1 = half the pan range per second) up to now or the move's timeout. */
    synchronized void advance() {
        long t = System.nanoTime(), end = Math.min(t, moveUntil);
        if (end > moveTime) {
            double dt = (end - moveTime) / 1e9;
            pan = clamp(pan + vPan * dt, -1);
            tilt = clamp(tilt + vTilt * dt, -1);
            zoom = clamp(zoom + vZoom * dt / 2, 0);
        }
        if (t >= moveUntil) vPan = vTilt = vZoom = 0;
        moveTime = t;
    }

    // ---------------------------------------------------------------- XML helpers

    static Document parse(byte[] b) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(b));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Element first(Element e, String local) {
        NodeList l = e == null ? null : e.getElementsByTagNameNS("*", local);
        return l == null || l.getLength() == 0 ? null : (Element) l.item(0);
    }

    static String text(Element e, String local) {
        Element f = first(e, local);
        return f == null ? null : f.getTextContent().trim();
    }

    static Element firstChild(Node n) {
        Node c = n.getFirstChild();
        while (c != null && c.getNodeType() != Node.ELEMENT_NODE) c = c.getNextSibling();
        return (Element) c;
    }

    static Element next(Node n) {
        Node c = n.getNextSibling();
        while (c != null && c.getNodeType() != Node.ELEMENT_NODE) c = c.getNextSibling();
        return (Element) c;
    }

    /** Writes a stored schema element under the given tag, its children in tt. */
    static String xml(Element e, String tag) {
        StringBuilder b = new StringBuilder("<").append(tag);
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++)
            if (!a.item(i).getNodeName().startsWith("xmlns")) b.append(' ').append(a.item(i).getNodeName()).append("=\"").append(esc(a.item(i).getNodeValue())).append('"');
        if (firstChild(e) == null && e.getTextContent().trim().isEmpty()) return b.append("/>").toString();
        b.append('>').append(firstChild(e) == null ? esc(e.getTextContent().trim()) : "");
        for (Element c = firstChild(e); c != null; c = next(c)) b.append(xml(c, "tt:" + c.getLocalName()));
        return b.append("</").append(tag).append('>').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- WS-Discovery

    /** Answers each Probe (for any types or NetworkVideoTransmitter) with one ProbeMatches to its sender. */
    void discover() {
        byte[] buf = new byte[65536];
        Pattern id = Pattern.compile("<(?:\\w+:)?MessageID[^>]*>\\s*([^<\\s]+)"), types = Pattern.compile("<(?:\\w+:)?Types[^>]*>([^<]*)<"),
                probe = Pattern.compile("<(?:\\w+:)?Probe[\\s>/]");
        while (running)
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                discovery.receive(p);
                String s = new String(p.getData(), 0, p.getLength(), U8);
                Matcher m = id.matcher(s), t = types.matcher(s);
                // Only the Types element is examined, and a probe's Scopes are not matched against
                // scopes(). WS-Discovery answers a probe only when all of its scopes match.
                if (!probe.matcher(s).find() || t.find() && !t.group(1).isBlank() && !t.group(1).contains("NetworkVideoTransmitter")) continue;
                byte[] r = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                        + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\"><s:Header><a:MessageID>uuid:" + UUID.randomUUID()
                        + "</a:MessageID><a:RelatesTo>" + (m.find() ? esc(m.group(1)) : "") + "</a:RelatesTo><a:To>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:To>"
                        + "<a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</a:Action></s:Header><s:Body><d:ProbeMatches><d:ProbeMatch><a:EndpointReference><a:Address>urn:uuid:"
                        + uuid + "</a:Address></a:EndpointReference><d:Types>dn:NetworkVideoTransmitter</d:Types><d:Scopes>" + String.join(" ", scopes()) + "</d:Scopes><d:XAddrs>"
                        + xaddr("device") + "</d:XAddrs><d:MetadataVersion>1</d:MetadataVersion></d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>").getBytes(U8);
                discovery.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (discovery.isClosed()) return;
            }
    }

    // ---------------------------------------------------------------- pictures

    /** Width, height, quality and frame rate of the profile's video encoder, or of the JPEG encoder. */
    synchronized int[] encoder(String profile) {
        String[] p = profiles.get(profile);
        Element c = configs.get(p != null && p[3] != null ? p[3] : "vec_jpeg");
        String f = text(c, "FrameRateLimit");
        return new int[]{Integer.parseInt(text(c, "Width")), Integer.parseInt(text(c, "Height")), (int) Float.parseFloat(text(c, "Quality")),
                Math.max(1, Math.min(10, f == null ? 5 : (int) Float.parseFloat(f)))};
    }

    int frameRate(String profile) {
        return encoder(profile)[3];
    }

    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111", "000010000010000"};

    /** A drawn frame as a JPEG: colour bars, a moving block, the PTZ position as a cross, frame number and device time. */
    byte[] jpeg(String profile, int n) {
        int[] e = encoder(profile);
        int w = e[0], h = e[1];
        float[] pos = position();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color[] bars = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
        for (int i = 0; i < 8; i++) {
            g.setColor(bars[i]);
            g.fillRect(i * w / 8, 0, w / 8 + 1, h);
        }
        g.setColor(Color.DARK_GRAY);
        g.fillRect(n * 4 % w, h * 3 / 4, w / 16, h / 4);
        int cx = (int) ((pos[0] + 1) / 2 * w), cy = (int) ((1 - pos[1]) / 2 * h), r = (int) (h / 8 * (1 + 2 * pos[2]));
        g.setColor(Color.ORANGE);
        g.fillRect(cx - r, cy - 1, 2 * r, 3);
        g.fillRect(cx - 1, cy - r, 3, 2 * r);
        ZonedDateTime t = Instant.ofEpochMilli(now()).atZone(ZoneOffset.UTC);
        String text = String.format("%06d %02d:%02d:%02d", n, t.getHour(), t.getMinute(), t.getSecond());
        int px = Math.max(1, w / 120);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, (text.length() * 4 + 1) * px, 7 * px);
        g.setColor(Color.WHITE);
        for (int i = 0; i < text.length(); i++)
            for (int k = 0; k < 15 && text.charAt(i) != ' '; k++)
                if (DIGITS[text.charAt(i) == ':' ? 10 : text.charAt(i) - '0'].charAt(k) == '1') g.fillRect((1 + i * 4 + k % 3) * px, (1 + k / 3) * px, px, px);
        g.dispose();
        ImageWriter wr = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam p = wr.getDefaultWriteParam();
        p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        p.setCompressionQuality(Math.max(1, Math.min(10, e[2])) / 10f);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream o = new MemoryCacheImageOutputStream(b)) {
            wr.setOutput(o);
            wr.write(null, new IIOImage(img, null, null), p);
        } catch (IOException x) {
            throw new UncheckedIOException(x);
        }
        wr.dispose();
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- RTSP and RTP

    /** Splits the Annex B clip into NAL units and groups them into frames; a frame ends with its slice. */
    void loadClip(byte[] d) {
        List<byte[]> f = new ArrayList<>();
        frames = new ArrayList<>();
        for (int i = 0, start = -1; i <= d.length; i++)
            if (i == d.length || i + 2 < d.length && d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                if (start >= 0) {
                    int e = i;
                    while (e > start && d[e - 1] == 0) e--;
                    byte[] nal = Arrays.copyOfRange(d, start, e);
                    int type = nal[0] & 0x1f;
                    if (type == 7 && sps == null) sps = nal;
                    if (type == 8 && pps == null) pps = nal;
                    f.add(nal);
                    if (type >= 1 && type <= 5) {
                        frames.add(f);
                        f = new ArrayList<>();
                    }
                }
                start = i += 3;
                i--;
            }
        if (sps == null || pps == null || frames.isEmpty()) throw new IllegalArgumentException("No H.264 clip in " + clip);
    }

    /** Splits the ADTS clip into raw AAC frames and takes its sample rate and AudioSpecificConfig from the first header. */
    void loadAac(byte[] d) {
        aacFrames = new ArrayList<>();
        for (int i = 0, len; i + 7 <= d.length && (d[i] & 0xff) == 0xff && (d[i + 1] & 0xf0) == 0xf0; i += len) {
            len = ((d[i + 3] & 3) << 11) | ((d[i + 4] & 0xff) << 3) | ((d[i + 5] & 0xff) >> 5);
            aacFrames.add(Arrays.copyOfRange(d, i + ((d[i + 1] & 1) == 0 ? 9 : 7), i + len));
        }
        if (aacFrames.isEmpty()) throw new IllegalArgumentException("No ADTS clip in " + aacClip);
        int object = ((d[2] & 0xff) >> 6) + 1, index = (d[2] >> 2) & 0xf;
        aacChannels = ((d[2] & 1) << 2) | ((d[3] & 0xff) >> 6);
        aacRate = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350}[index];
        aacConfig = String.format("%04x", object << 11 | index << 7 | aacChannels << 3);
    }

    /** The SDP of a profile: its video encoder's encoding (H.264 or JPEG), and PCMU or AAC audio by its audio encoder; null without video. */
    synchronized String sdp(String profile) {
        String[] p = profiles.get(profile);
        if (p == null || p[3] == null) return null;
        String v = "H264".equals(text(configs.get(p[3]), "Encoding")) ? "m=video 0 RTP/AVP 96\r\nb=AS:128\r\na=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1;profile-level-id="
                + hex(Arrays.copyOfRange(sps, 1, 4)) + ";sprop-parameter-sets=" + Base64.getEncoder().encodeToString(sps) + "," + Base64.getEncoder().encodeToString(pps) + moreParameterSets + "\r\n"
                : "m=video 0 RTP/AVP 26\r\nb=AS:512\r\na=rtpmap:26 JPEG/90000\r\n";
        return "v=0\r\no=- " + (uuid.hashCode() & 0x7fffffff) + " 1 IN IP4 127.0.0.1\r\ns=" + NAME + "\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\na=control:*\r\na=range:npt=0-\r\n"
                + v + "a=control:trackID=1\r\n" + (p[4] == null ? "" : "AAC".equals(text(configs.get(p[4]), "Encoding")) ? "m=audio 0 RTP/AVP 97\r\nb=AS:16\r\na=rtpmap:97 mpeg4-generic/"
                + aacRate + "/" + aacChannels + "\r\na=fmtp:97 streamtype=5;profile-level-id=15;mode=AAC-hbr;sizelength=13;indexlength=3;indexdeltalength=3;config=" + aacConfig + "\r\na=control:trackID=2\r\n"
                : "m=audio 0 RTP/AVP 0\r\nb=AS:64\r\na=rtpmap:0 PCMU/8000\r\na=control:trackID=2\r\n");
    }

    /** One RTSP connection: its session id, tracks and sender threads. */
    class Session {
        final OutputStream out;
        final Map<Integer, Track> tracks = new TreeMap<>();
        final List<Thread> senders = new ArrayList<>();
        String id;

        Session(OutputStream out) {
            this.out = out;
        }

        void stop() {
            senders.forEach(Thread::interrupt);
            senders.clear();
            tracks.values().forEach(t -> close(t.rtp, t.rtcp));
            tracks.clear();
        }
    }

    /** One RTP stream (track 1 video, 2 audio) to one client, with an RTCP sender report every 5 s. */
    class Track {
        final int id, ssrc = new Random().nextInt(), base = new Random().nextInt();
        int channel = -1, clientPort, seq = new Random().nextInt(0x10000), packets, octets;
        DatagramSocket rtp, rtcp;
        OutputStream tcp;
        long lastSr;

        Track(int id) {
            this.id = id;
        }

        void send(int pt, boolean marker, int ts, byte[]... parts) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(ByteBuffer.allocate(12).put((byte) 0x80).put((byte) ((marker ? 0x80 : 0) | pt)).putShort((short) seq++).putInt(ts).putInt(ssrc).array());
            for (byte[] p : parts) b.write(p);
            packets++;
            octets += b.size() - 12;
            out(b.toByteArray(), false);
            long now = System.currentTimeMillis();
            if (now - lastSr < 5000) return;
            lastSr = now;
            byte[] cname = "camera@127.0.0.1".getBytes(L1);
            ByteBuffer sr = ByteBuffer.allocate(28 + 12 + cname.length + 3 & ~3).put((byte) 0x80).put((byte) 200).putShort((short) 6).putInt(ssrc)
                    .putInt((int) (now / 1000 + 2208988800L)).putInt((int) ((now % 1000 << 32) / 1000)).putInt(ts).putInt(packets).putInt(octets);
            sr.put((byte) 0x81).put((byte) 202).putShort((short) ((sr.capacity() - 28) / 4 - 1)).putInt(ssrc).put((byte) 1).put((byte) cname.length).put(cname);
            out(sr.array(), true);
        }

        void out(byte[] p, boolean control) throws IOException {
            if (tcp != null)
                synchronized (tcp) {
                    tcp.write(new byte[]{'$', (byte) (channel + (control ? 1 : 0)), (byte) (p.length >> 8), (byte) p.length});
                    tcp.write(p);
                    tcp.flush();
                }
            else
                (control ? rtcp : rtp).send(new DatagramPacket(p, p.length, LO, clientPort + (control ? 1 : 0)));
        }
    }

    void serveRtsp(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        Session ss = new Session(s.getOutputStream());
        try {
            in.mark(4);
            boolean http = new String(in.readNBytes(4), L1).matches("GET |POST");
            in.reset();
            if (http) tunnel(in, ss); else requests(in, ss);
        } finally {
            ss.stop();
        }
    }

    /** RTSP tunnelled in HTTP: the GET gets the replies and the media, the POST with the same x-sessioncookie sends the requests in base64. */
    void tunnel(InputStream in, Session ss) throws IOException {
        String[] rl = String.valueOf(readLine(in, in.read())).split(" ");
        Map<String, String> h = new HashMap<>();
        headers(in, h);
        String cookie = String.valueOf(h.get("x-sessioncookie"));
        rtspLog.add(rl[0] + " " + (rl.length > 1 ? rl[1] : ""));
        if (!httpTunnel)
            ss.out.write("HTTP/1.0 501 Not Implemented\r\nConnection: close\r\n\r\n".getBytes(L1));
        else if (!authorized(String.valueOf(h.get("authorization")), rl[0]))
            ss.out.write(("HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\"\r\nConnection: close\r\n\r\n").getBytes(L1));
        else if (rl[0].equals("GET")) {
            synchronized (ss.out) {
                ss.out.write("HTTP/1.0 200 OK\r\nContent-Type: application/x-rtsp-tunnelled\r\nCache-Control: no-cache\r\nPragma: no-cache\r\n\r\n".getBytes(L1));
                ss.out.flush();
            }
            tunnels.put(cookie, ss);
            try {
                while (in.read() >= 0) ;   // open until the client closes it
            } finally {
                tunnels.remove(cookie, ss);
            }
        } else if (tunnels.containsKey(cookie))
            requests(base64(in), tunnels.get(cookie));
    }

    /** Decodes base64 four characters at a time, so that each request may end in its own padding. */
    static InputStream base64(InputStream in) {
        return new InputStream() {
            byte[] b = new byte[0];
            int i;

            @Override
            public int read() throws IOException {
                while (i == b.length) {
                    byte[] q = in.readNBytes(4);
                    if (q.length < 4) return -1;
                    b = Base64.getDecoder().decode(q);
                    i = 0;
                }
                return b[i++] & 0xff;
            }
        };
    }

    /** Reads RTSP requests (and interleaved RTCP) until the stream ends, answering on the session's output. */
    void requests(InputStream in, Session ss) throws IOException {
        for (int c; (c = in.read()) >= 0; ) {
            if (c == '$') {   // RTCP from the client, interleaved
                int ch = in.read();
                byte[] p = in.readNBytes((in.read() << 8) | in.read());
                for (Track t : ss.tracks.values())
                    if (ch == t.channel + 1) synchronized (rtcpIn) { rtcpIn.put(t.id, p); }
                continue;
            }
            String[] rl = String.valueOf(readLine(in, c)).split(" ");
            // A line that is not a request line ends the connection with no reply, where an RTSP
            // server answers 400 Bad Request.
            if (rl.length != 3 || !rl[2].startsWith("RTSP/")) return;
            Map<String, String> h = new HashMap<>();
            headers(in, h);
            rtspLog.add(rl[0] + " " + rl[1]);
            String status = "200 OK";
            String[] r;
            try {
                r = rtsp(ss, rl[0], rl[1], h);
            } catch (Fault f) {
                status = f.status;
                r = new String[]{f.getMessage(), ""};
            }
            byte[] b = r[1].getBytes(U8);
            synchronized (ss.out) {
                ss.out.write(("RTSP/1.0 " + status + "\r\nCSeq: " + h.getOrDefault("cseq", "0") + "\r\nServer: " + REALM + "\r\n" + r[0]
                        + (b.length > 0 ? "Content-Length: " + b.length + "\r\n" : "") + "\r\n").getBytes(L1));
                ss.out.write(b);
                ss.out.flush();
            }
            for (Thread t : ss.senders) if (t.getState() == Thread.State.NEW) t.start();
        }
    }

    static Fault rtspError(String status, String headers) {
        return new Fault(status, null, null, headers);
    }

    /** Answers one RTSP request: {extra header lines, body}. */
    String[] rtsp(Session ss, String method, String url, Map<String, String> h) throws IOException {
        String[] path = URI.create(url).getPath().replaceFirst("^/", "").split("/");
        String profile = path[0], sdp = sdp(profile), sid = "Session: " + ss.id + "\r\n";
        if (!method.equals("OPTIONS") && !authorized(String.valueOf(h.get("authorization")), method))
            throw rtspError("401 Unauthorized", "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\"\r\n");
        // Only a Session header naming another id is refused. A request with no Session header is
        // served for this connection's session, although RTSP requires the client to send the
        // session id with every request in that session.
        if (ss.id != null && h.containsKey("session") && !h.get("session").split(";")[0].trim().equals(ss.id)) throw rtspError("454 Session Not Found", "");
        switch (method) {
            case "OPTIONS":
                return new String[]{"Public: " + METHODS + "\r\n", ""};
            case "DESCRIBE":
                if (sdp == null) throw rtspError("404 Not Found", "");
                return new String[]{"Content-Base: " + rtspUrl(profile) + "/\r\nContent-Type: application/sdp\r\n", sdp};
            case "SETUP":
                return new String[]{setup(ss, path[path.length - 1], sdp, h.getOrDefault("transport", "")), ""};
            case "PLAY":
                if (ss.tracks.isEmpty()) throw rtspError("455 Method Not Valid in This State", "");
                if (!ss.senders.isEmpty()) return new String[]{sid, ""};
                StringBuilder info = new StringBuilder();
                for (Track t : ss.tracks.values()) {
                    info.append(info.length() > 0 ? "," : "").append("url=").append(rtspUrl(profile)).append("/trackID=").append(t.id).append(";seq=").append(t.seq & 0xffff)
                            .append(";rtptime=").append(t.base & 0xffffffffL);
                    Thread th = new Thread(() -> stream(t, profile), "StandInCamera RTP");
                    th.setDaemon(true);
                    ss.senders.add(th);   // started after the reply
                }
                // Any Range in the request is ignored: each stream starts from its beginning, and
                // the reply always says npt=0.000-.
                return new String[]{sid + "Range: npt=0.000-\r\nRTP-Info: " + info + "\r\n", ""};
            case "TEARDOWN":
                ss.stop();
                return new String[]{sid, ""};
            case "GET_PARAMETER": case "SET_PARAMETER":
                // Parameters named in the body get no values back. The reply is always the empty
                // answer that servers give to a keep-alive.
                return new String[]{ss.id != null ? sid : "", ""};
            default:
                throw rtspError("405 Method Not Allowed", "Allow: " + METHODS + "\r\n");
        }
    }

    String setup(Session ss, String last, String sdp, String tr) throws IOException {
        int id = last.startsWith("trackID=") ? Integer.parseInt(last.substring(8)) : 1;
        if (sdp == null || !sdp.contains("a=control:trackID=" + id)) throw rtspError("404 Not Found", "");
        Track t = new Track(id);
        Matcher il = Pattern.compile("interleaved=(\\d+)").matcher(tr), cp = Pattern.compile("client_port=(\\d+)").matcher(tr);
        if (tr.contains("RTP/AVP/TCP") || il.find(0)) {
            t.channel = il.find(0) ? Integer.parseInt(il.group(1)) : (id - 1) * 2;
            t.tcp = ss.out;
            tr = "RTP/AVP/TCP;unicast;interleaved=" + t.channel + "-" + (t.channel + 1);
        } else if (cp.find() && !tr.contains("multicast")) {
            t.clientPort = Integer.parseInt(cp.group(1));
            while (t.rtcp == null) {   // an even RTP port and the next one for RTCP
                t.rtp = new DatagramSocket(new InetSocketAddress(LO, 0));
                try {
                    if (t.rtp.getLocalPort() % 2 == 0) t.rtcp = new DatagramSocket(new InetSocketAddress(LO, t.rtp.getLocalPort() + 1));
                } catch (SocketException e) {
                    // taken: try another pair
                }
                if (t.rtcp == null) t.rtp.close();
            }
            DatagramSocket rs = t.rtcp;
            thread(() -> {
                byte[] buf = new byte[2048];
                for (DatagramPacket p = new DatagramPacket(buf, buf.length); !rs.isClosed(); )
                    try {
                        rs.receive(p);
                        synchronized (rtcpIn) { rtcpIn.put(id, Arrays.copyOf(p.getData(), p.getLength())); }
                    } catch (IOException e) {
                        return;
                    }
            });
            tr = "RTP/AVP;unicast;client_port=" + t.clientPort + "-" + (t.clientPort + 1) + ";server_port=" + t.rtp.getLocalPort() + "-" + t.rtcp.getLocalPort();
        } else
            throw rtspError("461 Unsupported Transport", "");
        Track old = ss.tracks.put(id, t);
        if (old != null) close(old.rtp, old.rtcp);
        if (ss.id == null) ss.id = hex(random(8));
        // The advertised 60 s timeout is never enforced. A session lasts until TEARDOWN or until
        // its connection closes, even with no keep-alive at all.
        return "Transport: " + tr + ";ssrc=" + String.format("%08X", t.ssrc) + "\r\nSession: " + ss.id + ";timeout=60\r\n";
    }

    /** Sends one track in real time until interrupted: the clip looped, drawn JPEG frames, a PCMU tone, or clip.aac looped. */
    void stream(Track t, String profile) {
        long t0 = System.currentTimeMillis();
        String d = sdp(profile);
        try {
            for (int n = 0; d != null && running && !Thread.currentThread().isInterrupted(); n++)
                if (t.id == 2 && d.contains("mpeg4-generic")) {   // RFC 3640 AAC-hbr: one AU per packet, its header 13 bits size and 3 bits index
                    byte[] au = aacFrames.get(n % aacFrames.size());
                    t.send(97, true, t.base + n * 1024, new byte[]{0, 16, (byte) (au.length >> 5), (byte) (au.length << 3)}, au);
                    pace(t0, (n + 1) * 1024000L / aacRate);
                } else if (t.id == 2) {   // 20 ms of G.711 mu-law: 440 Hz, beeping for the first 200 ms of each second
                    byte[] a = new byte[160];
                    for (int i = 0, k = n * 160; i < 160; i++, k++) a[i] = ulaw(k % 8000 < 1600 ? (int) (8000 * Math.sin(2 * Math.PI * 440 * k / 8000)) : 0);
                    t.send(0, n == 0, t.base + n * 160, a);
                    pace(t0, (n + 1) * 20L);
                } else if (d.contains("H264")) {   // RFC 6184: single NAL unit packets and FU-A
                    List<byte[]> f = frames.get(n % frames.size());
                    for (int i = 0; i < f.size(); i++) {
                        byte[] nal = f.get(i);
                        boolean last = i == f.size() - 1;
                        if (nal.length <= MTU) t.send(96, last, t.base + n * (90000 / FPS), nal);
                        else for (int off = 1; off < nal.length; off += MTU) {
                            int end = Math.min(nal.length, off + MTU);
                            byte fu = (byte) ((off == 1 ? 0x80 : 0) | (end == nal.length ? 0x40 : 0) | (nal[0] & 0x1f));
                            t.send(96, last && end == nal.length, t.base + n * (90000 / FPS), new byte[]{(byte) ((nal[0] & 0xe0) | 28), fu}, Arrays.copyOfRange(nal, off, end));
                        }
                    }
                    // The H.264 track always runs at FPS, the clip's rate, whatever FrameRateLimit
                    // the encoder configuration holds. JPEG frames below follow
                    // frameRate(profile), as an encoder pacing by that limit would.
                    pace(t0, (n + 1) * 1000L / FPS);
                } else {
                    sendJpeg(t, jpeg(profile, n), t.base + (int) ((System.currentTimeMillis() - t0) * 90));
                    pace(t0, (n + 1) * 1000L / frameRate(profile));
                }
        } catch (IOException e) {
            // the client is gone
        }
    }

    /** RFC 2435: the scan of a baseline JPEG, type 0 (4:2:2) or 1 (4:2:0), Q 255 with its tables in band. */
    static void sendJpeg(Track t, byte[] j, int ts) throws IOException {
        byte[] q = new byte[128];
        int w = 0, h = 0, type = 1, scan = 0;
        for (int i = 2; i + 4 < j.length && scan == 0; ) {
            int marker = j[i + 1] & 0xff, len = ((j[i + 2] & 0xff) << 8) | (j[i + 3] & 0xff);
            if (marker == 0xdb)
                for (int k = i + 4; k < i + 2 + len; k += 65) System.arraycopy(j, k + 1, q, Math.min(1, j[k] & 0x0f) * 64, 64);
            if (marker == 0xc0) {
                h = ((j[i + 5] & 0xff) << 8) | (j[i + 6] & 0xff);
                w = ((j[i + 7] & 0xff) << 8) | (j[i + 8] & 0xff);
                type = (j[i + 11] & 0xff) == 0x21 ? 0 : 1;
            }
            if (marker == 0xda) scan = i + 2 + len;
            i += 2 + len;
        }
        int end = j.length - 2;   // before EOI
        for (int off = scan; off < end; ) {
            int n = Math.min(end - off, MTU - (off == scan ? 132 : 0)), o = off - scan;
            byte[] hdr = {0, (byte) (o >> 16), (byte) (o >> 8), (byte) o, (byte) type, (byte) 255, (byte) (w / 8), (byte) (h / 8)};
            t.send(26, off + n == end, ts, hdr, off == scan ? new byte[]{0, 0, 0, (byte) 128} : new byte[0], off == scan ? q : new byte[0], Arrays.copyOfRange(j, off, off + n));
            off += n;
        }
    }

    static byte ulaw(int pcm) {
        int sign = pcm < 0 ? 0x80 : 0, exp = 7;
        pcm = Math.min(Math.abs(pcm), 32635) + 0x84;
        for (int mask = 0x4000; (pcm & mask) == 0 && exp > 0; mask >>= 1) exp--;
        return (byte) ~(sign | (exp << 4) | ((pcm >> (exp + 3)) & 0x0f));
    }

    // ---------------------------------------------------------------- small helpers

    static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(U8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
