/*
 * Keeps the device list in one XML file, and each retrieved ONVIF device in its own XML file named
 * by uid, both in private app directories and handled with Simple XML. Every ONVIF call goes
 * through sendSoapRequest. It builds a SOAP 1.2 envelope with buildRequest and appendParams,
 * adding a WS-Security UsernameToken digest when a user is set. It runs the call on a
 * SoapCallThread, waits up to a minute, then decodes the first element of the Body into the wanted
 * class. Service URLs keep the host and port the user entered and take only the path from the
 * XAddr the device reports. PTZ moves run on their own threads: a relative move when the device
 * offers a relative space, else a continuous move followed by a stop.
 */
package net.solrovan.android.ONVIF;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ErrorHolder;
import net.solrovan.android.ONVIF.ver10.device.GetSystemDateAndTimeResponse;
import net.solrovan.android.ONVIF.ver10.media.GetStreamUriResponse;
import net.solrovan.android.ONVIF.ver10.schema.AudioEncoderConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.AudioSourceConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.ConfigurationEntity;
import net.solrovan.android.ONVIF.ver10.schema.MetadataConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.PTZConfigurationOptions;
import net.solrovan.android.ONVIF.ver10.schema.PTZPreset;
import net.solrovan.android.ONVIF.ver10.schema.PTZSpeed;
import net.solrovan.android.ONVIF.ver10.schema.PTZVector;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;
import net.solrovan.android.ONVIF.ver10.schema.Vector1D;
import net.solrovan.android.ONVIF.ver10.schema.Vector2D;
import net.solrovan.android.ONVIF.ver10.schema.VideoAnalyticsConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoderConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;
import net.solrovan.android.ONVIF.ver20.ptz.GotoPresetResponse;
import net.solrovan.android.ONVIF.ver20.ptz.SetPresetResponse;
import net.solrovan.android.ONVIF.ver20.ptz.StopResponse;
import net.solrovan.android.utility;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

/**
 * The stored device list and ONVIF devices, and the ONVIF calls: SOAP requests, service URLs,
 * profile choice and PTZ.
 */
public class DeviceLookup {
    /**
     * Namespaces of the device, media and PTZ services. SCHEMA_NS is declared on complex parameter
     * elements.
     */
    static final String DEVICE_NS = "http://www.onvif.org/ver10/device/wsdl";
    static final String MEDIA_NS = "http://www.onvif.org/ver10/media/wsdl";
    static final String PTZ_NS = "http://www.onvif.org/ver20/ptz/wsdl";
    static final String SCHEMA_NS = "http://www.onvif.org/ver10/schema";

    // Some devices cannot handle rapid requests: each request waits 1 s instead of 100 ms.
    public static boolean bSlowRequests;
    /**
     * Text of the last response that could not be decoded, with the raw response. This class only
     * sets it.
     */
    static String lastError;

    /* ---------- Device list ---------- */

    public static ListDevice loadDeviceList(Context context) {
        // Never returns null. A missing file, a read error, or a list object without listDevices
        // all give a fresh ListDevice, and read errors are also reported.
        try {
            File file = new File(context.getDir("Devices", Context.MODE_PRIVATE), "devices.xml");
            if (file.exists()) {
                ListDevice ld = new Persister().read(ListDevice.class, file);
                if (ld.listDevices != null)
                    return ld;
            }
        } catch (Exception ex) {
            utility.reportException(context, "Exception in loading the device list:", ex);
        }
        return new ListDevice();
    }

    /**
     * loadDevices, loadListDevice and getDeviceList are the same call under other names.
     */
    public static ListDevice loadDevices(Context context) {
        return loadDeviceList(context);
    }

    public static ListDevice loadListDevice(Context context) {
        return loadDeviceList(context);
    }

    public static ListDevice getDeviceList(Context context) {
        return loadDeviceList(context);
    }

    public static List<DeviceInfo> getDevices(Context context) {
        // Reads the file anew on every call, so two calls never share a list.
        return loadDeviceList(context).listDevices;
    }

    /**
     * Overwrites devices.xml with the whole list. Failures are reported through
     * utility.reportException rather than thrown.
     */
    public static void saveDeviceList(Context context, ListDevice ld) {
        try {
            new Persister().write(ld, new File(context.getDir("Devices", Context.MODE_PRIVATE), "devices.xml"));
        } catch (Exception ex) {
            utility.reportException(context, "Exception in saving the device list:", ex);
        }
    }

    /**
     * saveDevices and saveListDevice are the same call as saveDeviceList.
     */
    public static void saveDevices(Context context, ListDevice ld) {
        saveDeviceList(context, ld);
    }

    public static void saveListDevice(Context context, ListDevice ld) {
        saveDeviceList(context, ld);
    }

    // Returns the list's own entry, so that a caller can change it and save the list.
    public static DeviceInfo findDevice(List<DeviceInfo> list, String uid) {
        // Skips null entries and entries without a uid, so a null uid never matches. When uids
        // repeat, the first match wins.
        for (DeviceInfo di : list)
            if (di != null && di.uid != null && di.uid.equals(uid))
                return di;
        return null;
    }

    /**
     * This overload and the aliases below search ld.listDevices, so they require it to be
     * non-null.
     */
    public static DeviceInfo findDevice(ListDevice ld, String uid) {
        return findDevice(ld.listDevices, uid);
    }

    public static DeviceInfo findDeviceInfo(ListDevice ld, String uid) {
        return findDevice(ld.listDevices, uid);
    }

    public static DeviceInfo getDeviceInfo(ListDevice ld, String uid) {
        return findDevice(ld.listDevices, uid);
    }

    /**
     * context is not used. Returns true when some entry has the id.
     */
    public static boolean checkDevice(Context context, ListDevice ld, String deviceId) {
        return findDevice(ld.listDevices, deviceId) != null;
    }

    /* ---------- Retrieved ONVIF devices ---------- */

    public static ONVIFDevice getONVIFDevice(Context context, String uid) {
        // One file per uid under ONVIFDevices. Returns null when the file is missing or cannot be
        // read.
        try {
            File file = new File(context.getDir("ONVIFDevices", Context.MODE_PRIVATE), uid + ".xml");
            if (file.exists())
                return new Persister().read(ONVIFDevice.class, file);
        } catch (Exception ex) {
            utility.reportException(context, "Exception in loading an ONVIF device:", ex);
        }
        return null;
    }

    public static ONVIFDevice findOnvifDevice(Context context, String uid) {
        return getONVIFDevice(context, uid);
    }

    /**
     * Unlike the list overloads of the same name, this one takes a Context and reads the stored
     * ONVIF device.
     */
    public static ONVIFDevice findDevice(Context context, String uid) {
        return getONVIFDevice(context, uid);
    }

    public static void saveONVIFDevice(Context context, ONVIFDevice od) {
        try {
            // The file name comes from od.uid, so saving again with the same uid replaces the
            // earlier file.
            new Persister().write(od, new File(context.getDir("ONVIFDevices", Context.MODE_PRIVATE), od.uid + ".xml"));
        } catch (Exception ex) {
            utility.reportException(context, "Exception in saving an ONVIF device:", ex);
        }
    }

    /* ---------- SOAP ---------- */

    /**
     * Sends one SOAP 1.2 request dated by created and reads the reply into cls. Returns null on any
     * failure, and then log holds the reason when there is one.
     */
    public static <T> T sendSoapRequest(Class<T> cls, String namespace, String method, String url, String user, String password,
                                        SoapParam[] params, Date created, Context context, StringBuilder log) {
        try {
            Thread.sleep(bSlowRequests ? 1000 : 100);
            // 120 is ksoap2's version number for SOAP 1.2. bodyOut is set to the prepared XML text
            // rather than to a SoapObject.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(120);
            envelope.bodyOut = buildRequest(namespace, method, user, password, params, created);
            SoapTransport transport = new SoapTransport();
            ErrorHolder error = new ErrorHolder();
            // usable stays true unless the call thread clears it. A false value makes this method
            // return null without adding to log.
            BooleanFlag usable = new BooleanFlag(true);
            SoapCallThread thread = new SoapCallThread(transport, url, envelope, method, context, error, usable);
            // The thread notifies when it ends, so the monitor is held from its start to the wait.
            synchronized (transport) {
                thread.start();
                // Waits at most 60 s. After a timeout, the checks below see whatever the thread
                // has set so far.
                transport.wait(60000);
            }
            // Order matters: an error text wins over an unusable flag, which wins over the
            // empty-response check.
            if (error.message != null) {
                log.append(error.message);
                return null;
            }
            if (!usable.value)
                return null;
            if (transport.response == null || transport.response.trim().isEmpty()) {
                log.append("Empty response");
                return null;
            }
            utility.log(method + ": " + transport.response);
            try {
                // Walks the envelope's children, skipping Header and every other element, and
                // reads the first child of Body into cls. A Body with no child, or no Body at all,
                // gives null.
                InputNode envelopeNode = NodeBuilder.read(new StringReader(transport.response));
                for (InputNode n = envelopeNode.getNext(); n != null; n = envelopeNode.getNext()) {
                    if ("Body".equals(n.getName())) {
                        InputNode first = n.getNext();
                        // strict false lets the reply carry elements that cls does not map.
                        // AnnotationStrategy applies the converters declared on the classes.
                        return first == null ? null : new Persister(new AnnotationStrategy()).read(cls, first, false);
                    }
                    n.skip();
                }
                return null;
            } catch (Exception ex) {
                // The raw response goes into lastError and the report, while log gets only a short
                // text.
                lastError = "Exception in decoding the response of " + method + ". Response: " + transport.response;
                utility.reportException(context, lastError, ex);
                log.append("Unable to decode the response");
                return null;
            }
        } catch (Exception ex) {
            // Failures outside decoding, such as an interrupted sleep or wait, are reported but
            // leave log unchanged.
            utility.reportException(context, "Exception in sending " + method + ":", ex);
            return null;
        }
    }

    /**
     * Same as sendSoapRequest.
     */
    public static <T> T callSoapServiceWithErrors(Class<T> cls, String namespace, String method, String url, String user, String password,
                                                  SoapParam[] params, Date created, Context context, StringBuilder log) {
        return sendSoapRequest(cls, namespace, method, url, user, password, params, created, context, log);
    }

    /**
     * Same as sendSoapRequest, but drops the failure text and returns an untyped result.
     */
    public static Object callSoapService(Class<?> cls, String namespace, String method, String url, String user, String password,
                                         SoapParam[] params, Date created, Context context) {
        return sendSoapRequest(cls, namespace, method, url, user, password, params, created, context, new StringBuilder());
    }

    /**
     * Builds the envelope as text. With a non-empty user, the password digest is
     * Base64(SHA-1(nonce bytes + created text + password)), and the nonce itself is sent
     * Base64-encoded alongside it.
     */
    static String buildRequest(String namespace, String method, String user, String password, SoapParam[] params, Date created) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\">\n");
        if (user != null && !user.isEmpty()) {
            // Whole seconds in UTC with a literal Z. A null created throws here, and
            // sendSoapRequest reports it.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String sCreated = format.format(created);
            byte[] nonce = new byte[16];
            // A fresh random nonce per request makes each digest differ, even within the same
            // second.
            new SecureRandom().nextBytes(nonce);
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(nonce);
            sha1.update(sCreated.getBytes(StandardCharsets.UTF_8));
            // A null password hashes as empty.
            sha1.update((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
            sb.append("<s:Header>\n<wsse:Security s:mustUnderstand=\"1\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">\n<wsse:UsernameToken>\n<wsse:Username>")
                    .append(escape(user))
                    .append("</wsse:Username>\n<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">")
                    .append(Base64.encodeToString(sha1.digest(), Base64.NO_WRAP))
                    .append("</wsse:Password>\n<wsse:Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">")
                    .append(Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .append("</wsse:Nonce>\n<wsu:Created>")
                    .append(sCreated)
                    .append("</wsu:Created>\n</wsse:UsernameToken>\n</wsse:Security>\n</s:Header>\n");
        }
        // The method name becomes the element name under the m prefix bound to namespace, and
        // params go inside it with the same prefix.
        sb.append("<s:Body>\n<m:").append(method).append(" xmlns:m=\"").append(escape(namespace)).append("\">");
        appendParams(sb, params, "m:");
        sb.append("</m:").append(method).append(">\n</s:Body>\n</s:Envelope>");
        return sb.toString();
    }

    // Simple values become text elements; a SoapParam[] or a schema object becomes an element of
    // unprefixed children in the schema namespace.
    static void appendParams(StringBuilder sb, SoapParam[] params, String prefix) throws Exception {
        // Null params write nothing, so a call without arguments gives an empty method element.
        if (params == null)
            return;
        for (SoapParam p : params) {
            // A null value drops the whole element, so optional arguments can be passed as null.
            if (p.value == null)
                continue;
            sb.append('<').append(prefix).append(p.name);
            if (p.value instanceof String || p.value instanceof Boolean || p.value instanceof Number) {
                sb.append('>').append(escape(String.valueOf(p.value)));
            } else {
                // Only top-level elements declare the schema namespace as default. Nested ones,
                // written with an empty prefix, inherit it; for example StreamSetup carries it,
                // while Stream, Transport and Protocol do not repeat it.
                if (!prefix.isEmpty())
                    sb.append(" xmlns=\"").append(SCHEMA_NS).append('"');
                sb.append('>');
                if (p.value instanceof SoapParam[]) {
                    appendParams(sb, (SoapParam[]) p.value, "");
                } else {
                    // The object is written by Simple XML and only the inner content of its root
                    // is kept, so the element name comes from p.name, not from the class.
                    StringWriter sw = new StringWriter();
                    new Persister().write(p.value, sw);
                    String s = sw.toString().trim();
                    // start is just past the first '>', and end is at the last "</". For <a
                    // x="1"><b/></a> this keeps <b/>, so attributes on the root are dropped.
                    int start = s.indexOf('>') + 1;
                    int end = s.lastIndexOf("</");
                    // An object without children is written as one empty element.
                    if (!s.endsWith("/>") && end >= start)
                        sb.append(s, start, end);
                }
            }
            sb.append("</").append(prefix).append(p.name).append('>');
        }
    }

    /**
     * & is replaced first, so the entities added after it are not escaped again.
     */
    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * The device clock (UTC) from GetSystemDateAndTime, which needs no credentials. Null on failure.
     */
    public static Date getDeviceDateTime(Context context, String address) {
        try {
            // Sent without credentials, so the phone's time passed as created is not used by
            // buildRequest.
            GetSystemDateAndTimeResponse response = sendSoapRequest(GetSystemDateAndTimeResponse.class, DEVICE_NS, "GetSystemDateAndTime",
                    "http://" + address + "/onvif/device_service", null, null, null, new Date(), context, new StringBuilder());
            if (response == null)
                return null;
            // A reply without SystemDateAndTime or UTCDateTime throws here and is reported, giving
            // null.
            GetSystemDateAndTimeResponse.DateTime utc = response.SystemDateAndTime.UTCDateTime;
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear zeroes milliseconds and the other fields, so the result is in whole seconds.
            // The reply's Month counts from 1 and Calendar's from 0, so 3 becomes index 2, March.
            calendar.clear();
            calendar.set(utc.Date.Year, utc.Date.Month - 1, utc.Date.Day, utc.Time.Hour, utc.Time.Minute, utc.Time.Second);
            return calendar.getTime();
        } catch (Exception ex) {
            utility.reportException(context, "Exception in reading the device time:", ex);
            return null;
        }
    }

    /**
     * The stream URL of a profile for a transport protocol. Null on failure.
     */
    public static StreamInfo getStreamInfo(ONVIFDevice od, long deviceAheadMs, TransportProtocol tp, String profileToken, Context context) {
        // Any protocol other than HTTP or UDP, including null, asks for RTSP.
        String protocol = tp == TransportProtocol.HTTP ? "HTTP" : tp == TransportProtocol.UDP ? "UDP" : "RTSP";
        // The params nest StreamSetup/Stream and StreamSetup/Transport/Protocol. created is this
        // phone's time shifted by deviceAheadMs, so a device 5 s ahead gets deviceAheadMs 5000 and
        // a timestamp in its own clock.
        GetStreamUriResponse response = sendSoapRequest(GetStreamUriResponse.class, MEDIA_NS, "GetStreamUri",
                getServiceUrl(od.sAddress, od.getMediaServiceXAddr()), od.sUserName, od.sPassword,
                new SoapParam[]{
                        new SoapParam(new SoapParam[]{
                                new SoapParam("RTP-Unicast", "Stream"),
                                new SoapParam(new SoapParam[]{new SoapParam(protocol, "Protocol")}, "Transport")
                        }, "StreamSetup"),
                        new SoapParam(profileToken, "ProfileToken")
                }, new Date(new Date().getTime() + deviceAheadMs), context, new StringBuilder());
        // A reply without MediaUri or Uri gives null, like a failed call.
        if (response == null || response.getMediaUri() == null || response.getMediaUri().getUri() == null)
            return null;
        StreamInfo si = new StreamInfo();
        // The URI is kept as the device reports it; the credentials and identity are copied from
        // od.
        si.sStreamURL = response.getMediaUri().getUri();
        si.sUserName = od.sUserName;
        si.sPassword = od.sPassword;
        si.sUID = od.uid;
        si.sProfileToken = profileToken;
        si.sAddress = od.sAddress;
        return si;
    }

    /**
     * The service at the path of xaddr on the host:port the user entered. Null without xaddr.
     */
    public static String getServiceUrl(String address, String xaddr) {
        if (xaddr == null)
            return null;
        try {
            return "http://" + address + new URL(xaddr.trim()).getFile();
        } catch (Exception ex) {
            // A malformed xaddr gives null, like a missing one.
            return null;
        }
    }

    /**
     * getLocalXAddr, resolveXAddr and buildUrl are the same call as getServiceUrl.
     */
    public static String getLocalXAddr(String address, String xaddr) {
        return getServiceUrl(address, xaddr);
    }

    public static String resolveXAddr(String address, String xaddr) {
        return getServiceUrl(address, xaddr);
    }

    public static String buildUrl(String address, String xaddr) {
        return getServiceUrl(address, xaddr);
    }

    /**
     * Null when the device reported no capabilities or no PTZ capability.
     */
    public static String getPTZServiceXAddr(ONVIFDevice od) {
        if (od.Capabilities == null || od.Capabilities.getPTZ() == null)
            return null;
        return od.Capabilities.getPTZ().getXAddr();
    }

    /* ---------- Profiles and configurations ---------- */

    public static Profile findProfile(String token, List<Profile> profiles) {
        // A null list gives null. The first profile with an equal token wins, and a null token
        // matches nothing.
        if (profiles != null)
            for (Profile p : profiles)
                if (p.getToken() != null && p.getToken().equals(token))
                    return p;
        return null;
    }

    /**
     * Same as findProfile.
     */
    public static Profile findProfileToken(String token, List<Profile> profiles) {
        return findProfile(token, profiles);
    }

    /**
     * Among the profiles of the encoding, the largest that fits in the screen and in maxPixels,
     * else the smallest. Null when no profile has the encoding.
     */
    public static Profile getDefaultProfile(int screenPixels, int maxPixels, VideoEncoding encoding, List<Profile> profiles) {
        // The tighter of the two limits applies; a screen of 2073600 pixels and a maximum of
        // 921600 give 921600.
        return pickProfile(Math.min(screenPixels, maxPixels), encoding, profiles);
    }

    /**
     * The largest profile that fits in the screen, else the smallest. Null when no profile has an
     * encoder.
     */
    public static Profile getSnapshotProfile(int screenPixels, List<Profile> profiles) {
        return pickProfile(screenPixels, null, profiles);
    }

    // encoding null: any encoding
    static Profile pickProfile(int limit, VideoEncoding encoding, List<Profile> profiles) {
        // Given 1920x1080 (2073600) and 640x480 (307200) with limit 921600, best is 640x480. With
        // limit 200000 nothing fits, and the smallest, 640x480, is returned. Ties keep the earlier
        // profile because the comparisons are strict.
        Profile best = null;
        Profile smallest = null;
        if (profiles != null)
            for (Profile p : profiles) {
                VideoEncoderConfiguration vec = p.getVideoEncoderConfiguration();
                // Profiles without a video encoder configuration are never chosen.
                if (vec == null || (encoding != null && vec.getEncoding() != encoding))
                    continue;
                int pixels = pixels(p);
                if (pixels <= limit && (best == null || pixels > pixels(best)))
                    best = p;
                if (smallest == null || pixels < pixels(smallest))
                    smallest = p;
            }
        return best != null ? best : smallest;
    }

    static int pixels(Profile p) {
        // Width times height. It requires the configuration to have a resolution.
        return p.getVideoEncoderConfiguration().getResolution().getWidth() * p.getVideoEncoderConfiguration().getResolution().getHeight();
    }

    /**
     * Audio source, metadata and analytics configurations are matched by token; the encoder ones
     * below are matched by name.
     */
    public static AudioSourceConfiguration findConfiguration(String token, List<AudioSourceConfiguration> list) {
        return findEntity(token, list, false);
    }

    public static MetadataConfiguration findMetadataConfiguration(String token, List<MetadataConfiguration> list) {
        return findEntity(token, list, false);
    }

    public static VideoAnalyticsConfiguration findVideoAnalyticsConfiguration(String token, List<VideoAnalyticsConfiguration> list) {
        return findEntity(token, list, false);
    }

    public static VideoEncoderConfiguration findVideoEncoderConfiguration(String name, List<VideoEncoderConfiguration> list) {
        return findEntity(name, list, true);
    }

    public static AudioEncoderConfiguration findAudioEncoderConfiguration(String name, List<AudioEncoderConfiguration> list) {
        return findEntity(name, list, true);
    }

    /**
     * A null key or list gives null. An entry whose name or token is null never matches, since
     * key.equals(null) is false, and the first match wins.
     */
    static <T extends ConfigurationEntity> T findEntity(String key, List<T> list, boolean byName) {
        if (list != null && key != null)
            for (T c : list)
                if (key.equals(byName ? c.getName() : c.getToken()))
                    return c;
        return null;
    }

    /* ---------- PTZ ---------- */

    /**
     * Pans and tilts by x, y in the generic space (-1..1). A relative move when the options offer
     * a relative pan/tilt space, else a continuous move stopped after a second. Called on the UI
     * thread: the requests go out on their own threads.
     */
    public static void ptzPan(Context context, ONVIFDevice od, Profile profile, float x, float y, Date requestTime, PTZConfigurationOptions options) {
        // A missing device, PTZ service or profile makes the call do nothing.
        String url = od == null ? null : getServiceUrl(od.sAddress, getPTZServiceXAddr(od));
        if (url == null || profile == null)
            return;
        Vector2D v = new Vector2D();
        // Out-of-range input is clamped: x = 1.7 becomes 1, and y = -3 becomes -1.
        v.setX(clamp(x));
        v.setY(clamp(y));
        Date now = new Date();
        // The relative path needs a non-empty list of relative pan/tilt spaces in the options.
        if (options != null && options.getSpaces() != null && !options.getSpaces().getRelativePanTiltTranslationSpace().isEmpty()) {
            PTZVector translation = new PTZVector();
            translation.setPanTilt(v);
            new RelativePanTiltThread(url, od, profile.getToken(), translation, requestTime, context).start();
        } else {
            PTZSpeed velocity = new PTZSpeed();
            velocity.setPanTilt(v);
            new ContinuousPanTiltThread(url, od, profile.getToken(), velocity, requestTime, context, new StringBuilder(), now).start();
            // The stop runs on its own thread beside the move thread, and both receive the same
            // now.
            new Thread(new PanTiltStopRunnable(now, context, od, profile, requestTime)).start();
        }
    }

    public static void pan(Context context, ONVIFDevice od, Profile profile, float x, float y, Date requestTime, PTZConfigurationOptions options) {
        ptzPan(context, od, profile, x, y, requestTime, options);
    }

    /**
     * Zooms by scale: 1.2 zooms in by 0.2, 0.8 out by 0.2. Relative or continuous as for ptzPan.
     */
    public static void ptzZoom(Context context, ONVIFDevice od, Profile profile, float scale, Date requestTime, PTZConfigurationOptions options) {
        String url = od == null ? null : getServiceUrl(od.sAddress, getPTZServiceXAddr(od));
        if (url == null || profile == null)
            return;
        Vector1D v = new Vector1D();
        // scale becomes a signed step: 1.5 gives 0.5, 0.5 gives -0.5, and 2.5 gives 1.5, clamped
        // to 1.
        v.setX(clamp(scale - 1));
        Date now = new Date();
        // Zoom is chosen by the relative zoom space list, independently of pan/tilt.
        if (options != null && options.getSpaces() != null && !options.getSpaces().getRelativeZoomTranslationSpace().isEmpty()) {
            PTZVector translation = new PTZVector();
            translation.setZoom(v);
            new RelativeZoomThread(url, od, profile.getToken(), translation, requestTime, context).start();
        } else {
            PTZSpeed velocity = new PTZSpeed();
            velocity.setZoom(v);
            new ContinuousZoomThread(url, od, profile.getToken(), velocity, requestTime, context, new StringBuilder(), now).start();
            // Zoom stops through a ZoomStopThread, where pan uses a runnable on a plain Thread.
            new ZoomStopThread(now, context, od, profile, requestTime).start();
        }
    }

    public static void zoom(Context context, ONVIFDevice od, Profile profile, float scale, Date requestTime, PTZConfigurationOptions options) {
        ptzZoom(context, od, profile, scale, requestTime, options);
    }

    /**
     * Limits the value to the generic -1..1 range; NaN passes through unchanged.
     */
    static float clamp(float f) {
        return Math.max(-1f, Math.min(1f, f));
    }

    // Stops pan, tilt and zoom. Blocks until the device answers.
    static void stopPtz(Context context, ONVIFDevice od, Profile profile, Date requestTime) {
        String url = od == null ? null : getServiceUrl(od.sAddress, getPTZServiceXAddr(od));
        if (url == null || profile == null)
            return;
        StringBuilder log = new StringBuilder();
        // A failure is only logged, and callers get no result.
        if (sendSoapRequest(StopResponse.class, PTZ_NS, "Stop", url, od.sUserName, od.sPassword,
                new SoapParam[]{new SoapParam(profile.getToken(), "ProfileToken")}, requestTime, context, log) == null)
            utility.log("PTZ Stop failed: " + log);
    }

    /**
     * Returns at once. The device time lookup and the request run on a new thread, and failures
     * only reach the log.
     */
    public static void setPreset(final Context context, final ONVIFDevice od, final String profileToken, final String presetName, final String presetToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null presetName or presetToken is left out of the request, because
                // appendParams skips null values.
                sendPresetRequest(context, od, SetPresetResponse.class, "SetPreset", new SoapParam[]{
                        new SoapParam(profileToken, "ProfileToken"),
                        new SoapParam(presetName, "PresetName"),
                        new SoapParam(presetToken, "PresetToken")});
            }
        }).start();
    }

    /**
     * preset must be non-null, and its token is read on the worker thread.
     */
    public static void gotoPreset(final Context context, final ONVIFDevice od, final String profileToken, final PTZPreset preset) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendPresetRequest(context, od, GotoPresetResponse.class, "GotoPreset", new SoapParam[]{
                        new SoapParam(profileToken, "ProfileToken"),
                        new SoapParam(preset.getToken(), "PresetToken")});
            }
        }).start();
    }

    // Dated by the device clock, or by this phone's when the device time cannot be had.
    static void sendPresetRequest(Context context, ONVIFDevice od, Class<?> cls, String method, SoapParam[] params) {
        String url = getServiceUrl(od.sAddress, getPTZServiceXAddr(od));
        // Without a PTZ service the preset call is skipped silently.
        if (url == null)
            return;
        // Each preset action costs two requests, GetSystemDateAndTime without credentials and then
        // the PTZ call, and each waits out the request pause first.
        Date deviceTime = getDeviceDateTime(context, od.sAddress);
        StringBuilder log = new StringBuilder();
        if (sendSoapRequest(cls, PTZ_NS, method, url, od.sUserName, od.sPassword, params,
                deviceTime == null ? new Date() : deviceTime, context, log) == null)
            utility.log(method + " failed: " + log);
    }
}
