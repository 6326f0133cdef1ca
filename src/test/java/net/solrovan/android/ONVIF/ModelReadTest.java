package net.solrovan.android.ONVIF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.device.GetCapabilitiesResponse;
import net.solrovan.android.ONVIF.ver10.device.GetDeviceInformationResponse;
import net.solrovan.android.ONVIF.ver10.device.GetNetworkInterfacesResponse;
import net.solrovan.android.ONVIF.ver10.device.GetServiceCapabilitiesResponse;
import net.solrovan.android.ONVIF.ver10.device.GetServicesResponse;
import net.solrovan.android.ONVIF.ver10.device.Service;
import net.solrovan.android.ONVIF.ver10.media.GetProfilesResponse;
import net.solrovan.android.ONVIF.ver10.media.GetVideoEncoderConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.schema.Capabilities;
import net.solrovan.android.ONVIF.ver10.schema.NetworkInterface;
import net.solrovan.android.ONVIF.ver10.schema.PTZSpeed;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.ONVIF.ver10.schema.Vector2D;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;

import org.junit.Test;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

/**
 * Camera replies, shaped as ONVIF devices send them, read into the model the way DeviceLookup
 * reads a reply: the first child of the SOAP Body, non-strict, with the AnnotationStrategy.
 */
public class ModelReadTest {

    static final String NS = "xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tt=\"http://www.onvif.org/ver10/schema\""
            + " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
            + " xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\"";

    static <T> T read(Class<T> cls, String body) throws Exception {
        InputNode envelope = NodeBuilder.read(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope " + NS
                + "><s:Header/><s:Body>" + body + "</s:Body></s:Envelope>"));
        for (InputNode n = envelope.getNext(); n != null; n = envelope.getNext()) {
            if ("Body".equals(n.getName()))
                return new Persister(new AnnotationStrategy()).read(cls, n.getNext(), false);
            n.skip();
        }
        return null;
    }

    static final String PROFILES = "<trt:GetProfilesResponse>"
            + "<trt:Profiles token=\"profile_h264\"><tt:Name>Main</tt:Name>"
            + "<tt:VideoSourceConfiguration token=\"vsc\"><tt:Name>VideoSource</tt:Name><tt:UseCount>2</tt:UseCount><tt:Bounds x=\"0\" y=\"0\" width=\"640\" height=\"480\"/>"
            + "</tt:VideoSourceConfiguration>"
            + "<tt:AudioSourceConfiguration token=\"asc\"><tt:Name>AudioSource</tt:Name></tt:AudioSourceConfiguration>"
            + "<tt:VideoEncoderConfiguration token=\"vec_h264\"><tt:Name>H264</tt:Name><tt:UseCount>1</tt:UseCount><tt:Encoding>H264</tt:Encoding>"
            + "<tt:Resolution><tt:Width>640</tt:Width><tt:Height>480</tt:Height></tt:Resolution><tt:Quality>5</tt:Quality></tt:VideoEncoderConfiguration>"
            + "<tt:AudioEncoderConfiguration token=\"aec\"><tt:Name>G711</tt:Name><tt:Encoding>G711</tt:Encoding></tt:AudioEncoderConfiguration>"
            + "<tt:PTZConfiguration token=\"ptz0\"><tt:Name>PTZ</tt:Name></tt:PTZConfiguration>"
            + "</trt:Profiles>"
            + "<trt:Profiles token=\"profile_mpeg4\"><tt:Name>Old</tt:Name><tt:VideoEncoderConfiguration token=\"vec_m4\"><tt:Name>MPEG4</tt:Name>"
            + "<tt:Encoding>MPEG4</tt:Encoding><tt:Resolution><tt:Width>320</tt:Width><tt:Height>240</tt:Height></tt:Resolution></tt:VideoEncoderConfiguration></trt:Profiles>"
            + "</trt:GetProfilesResponse>";

    static final String CAPABILITIES = "<tds:GetCapabilitiesResponse><tds:Capabilities>"
            + "<tt:Device><tt:System><tt:SupportedVersions><tt:Major>2</tt:Major><tt:Minor>40</tt:Minor></tt:SupportedVersions>"
            + "<tt:SupportedVersions><tt:Major>2</tt:Major><tt:Minor>60</tt:Minor></tt:SupportedVersions></tt:System>"
            + "<tt:IO><tt:InputConnectors>1</tt:InputConnectors></tt:IO></tt:Device>"
            + "<tt:Media><tt:XAddr>http://10.0.0.5/onvif/media_service</tt:XAddr><tt:StreamingCapabilities><tt:RTP_TCP>true</tt:RTP_TCP></tt:StreamingCapabilities></tt:Media>"
            + "<tt:PTZ><tt:XAddr>http://10.0.0.5/onvif/ptz_service</tt:XAddr></tt:PTZ>"
            + "</tds:Capabilities></tds:GetCapabilitiesResponse>";

    static final String ENCODERS = "<trt:GetVideoEncoderConfigurationsResponse><trt:Configurations token=\"vec_h264\"><tt:Name>H264</tt:Name>"
            + "<tt:UseCount>3</tt:UseCount><tt:Encoding>H264</tt:Encoding><tt:Resolution><tt:Width>1280</tt:Width><tt:Height>720</tt:Height></tt:Resolution>"
            + "</trt:Configurations><trt:Configurations token=\"vec_jpeg\"><tt:Name>JPEG</tt:Name><tt:Encoding>JPEG</tt:Encoding></trt:Configurations>"
            + "</trt:GetVideoEncoderConfigurationsResponse>";

    // The rows the setup screen shows come from GetCapabilities and GetProfiles.
    @Test
    public void readsCapabilitiesAndProfiles() throws Exception {
        Capabilities c = read(GetCapabilitiesResponse.class, CAPABILITIES).getCapabilities();
        assertEquals(60, c.getDevice().getSystem().getSupportedVersions().get(1).getMinor());
        assertEquals(Integer.valueOf(1), c.getDevice().getIO().getInputConnectors());
        assertNull(c.getDevice().getIO().getRelayOutputs());
        assertEquals("http://10.0.0.5/onvif/media_service", c.getMedia().getXAddr());
        assertEquals("http://10.0.0.5/onvif/ptz_service", c.getPTZ().getXAddr());

        List<Profile> profiles = read(GetProfilesResponse.class, PROFILES).getProfiles();
        assertEquals(2, profiles.size());
        Profile p = profiles.get(0);
        assertEquals(VideoEncoding.H264, p.getVideoEncoderConfiguration().getEncoding());
        assertEquals("Main(640x480)", p.getName() + "(" + p.getVideoEncoderConfiguration().getResolution() + ")");
        assertEquals(2, p.getVideoSourceConfiguration().getUseCount());
        assertEquals("ptz0", p.getPTZConfiguration().getToken());
        assertEquals(VideoEncoding.MPEG4, profiles.get(1).getVideoEncoderConfiguration().getEncoding());
    }

    // Explore screens: services with their capabilities, device service flags in attribute form,
    // network interfaces as the interface list prints them, PTZ nodes with their spaces.
    @Test
    public void readsExploreReplies() throws Exception {
        Service service = read(GetServicesResponse.class, "<tds:GetServicesResponse>"
                + "<tds:Service><tds:Namespace>http://www.onvif.org/ver10/media/wsdl</tds:Namespace><tds:XAddr>http://10.0.0.5/onvif/media_service</tds:XAddr>"
                + "<tds:Capabilities><trt:Capabilities SnapshotUri=\"true\" Rotation=\"false\"><trt:ProfileCapabilities MaximumNumberOfProfiles=\"10\"/>"
                + "<trt:StreamingCapabilities RTP_TCP=\"true\"/></trt:Capabilities></tds:Capabilities>"
                + "<tds:Version><tt:Major>2</tt:Major><tt:Minor>60</tt:Minor></tds:Version></tds:Service>"
                + "</tds:GetServicesResponse>").getService().get(0);
        assertEquals(60, service.getVersion().getMinor());
        assertEquals("true", service.getCapabilities().getAny().get("SnapshotUri"));
        assertEquals("10", service.getCapabilities().getAny().get("ProfileCapabilities.MaximumNumberOfProfiles"));
        assertEquals("true", service.getCapabilities().getAny().get("StreamingCapabilities.RTP_TCP"));
        assertEquals(4, service.getCapabilities().getAny().size());

        GetServiceCapabilitiesResponse sc = read(GetServiceCapabilitiesResponse.class, "<tds:GetServiceCapabilitiesResponse><tds:Capabilities>"
                + "<tds:Network IPFilter=\"true\" ZeroConfiguration=\"true\" Dot11Configuration=\"true\"/>"
                + "<tds:Security TLS1.2=\"true\" X.509Token=\"true\" Dot1X=\"true\" SupportedEAPMethods=\"13 25\"/>"
                + "<tds:Misc AuxiliaryCommands=\"tt:Wiper|On tt:IRLamp|Auto\"/>"
                + "</tds:Capabilities></tds:GetServiceCapabilitiesResponse>");
        assertTrue(sc.getCapabilities().getNetwork().getExtension().isDot11Configuration());
        assertTrue(sc.getCapabilities().getSecurity().isTLS12() && sc.getCapabilities().getSecurity().isX509Token());
        assertEquals("[13, 25]", sc.getCapabilities().getSecurity().getExtension().getExtension().getSupportedEAPMethod().toString());
        assertEquals("[tt:Wiper|On, tt:IRLamp|Auto]", sc.getCapabilities().getMisc().getAuxiliaryCommands().toString());

        NetworkInterface ni = read(GetNetworkInterfacesResponse.class, "<tds:GetNetworkInterfacesResponse>"
                + "<tds:NetworkInterfaces token=\"eth0\"><tt:Enabled>true</tt:Enabled>"
                + "<tt:IPv4><tt:Enabled>true</tt:Enabled><tt:Config><tt:Manual><tt:Address>192.168.1.10</tt:Address><tt:PrefixLength>24</tt:PrefixLength></tt:Manual>"
                + "<tt:DHCP>false</tt:DHCP></tt:Config></tt:IPv4>"
                + "<tt:Extension><tt:InterfaceType>6</tt:InterfaceType><tt:Dot3/><tt:Dot11><tt:SSID>cam</tt:SSID></tt:Dot11><tt:Dot11/></tt:Extension>"
                + "</tds:NetworkInterfaces></tds:GetNetworkInterfacesResponse>").getNetworkInterfaces().get(0);
        assertEquals("192.168.1.10", ni.getIPv4().getConfig().getManual().get(0).getAddress());
        assertEquals(2, ni.getExtension().getDot11().size());
        assertEquals("Token: eth0\nEnabled: true\niPv4:\nEnabled:true\nConfig:\nManual:\nAddress:192.168.1.10\nPrefix Length:24\nDHCP:false"
                + "\nextension:\nInterface Type:6", ni.toString());
    }

    // The stored device keeps what the setup retrieved, and a PTZ speed goes out as attributes.
    @Test
    public void onvifDeviceSurvivesWriteAndRead() throws Exception {
        ONVIFDevice od = new ONVIFDevice();
        od.uid = "u1";
        od.sError = "";
        od.di = read(GetDeviceInformationResponse.class, "<tds:GetDeviceInformationResponse><tds:Manufacturer>Acme</tds:Manufacturer>"
                + "<tds:Model>Dome 1</tds:Model><tds:FirmwareVersion>1.0</tds:FirmwareVersion><tds:SerialNumber>42</tds:SerialNumber>"
                + "<tds:HardwareId>hw</tds:HardwareId></tds:GetDeviceInformationResponse>");
        od.Capabilities = read(GetCapabilitiesResponse.class, CAPABILITIES).getCapabilities();
        od.listProfiles = read(GetProfilesResponse.class, PROFILES).getProfiles();
        od.listVideoEncoderConfigurations = read(GetVideoEncoderConfigurationsResponse.class, ENCODERS).getConfigurations();
        StringWriter sw = new StringWriter();
        new Persister().write(od, sw);
        ONVIFDevice back = new Persister().read(ONVIFDevice.class, sw.toString());

        assertNull(back.sError);
        assertEquals("Dome 1", back.di.getModel());
        assertEquals("http://10.0.0.5/onvif/media_service", back.getMediaServiceXAddr());
        assertEquals(2, back.listProfiles.size());
        Profile p = back.listProfiles.get(0);
        assertEquals("Main(640x480)", p.getName() + "(" + p.getVideoEncoderConfiguration().getResolution() + ")");
        assertEquals("1280x720", back.listVideoEncoderConfigurations.get(0).getResolution().toString());
        assertEquals(VideoEncoding.JPEG, back.listVideoEncoderConfigurations.get(1).getEncoding());
        assertEquals("AudioSource", p.getAudioSourceConfiguration().getName());
        assertEquals(VideoEncoding.MPEG4, back.listProfiles.get(1).getVideoEncoderConfiguration().getEncoding());
        assertNull(back.listAudioEncoderConfigurations);

        Vector2D v = new Vector2D();
        v.setX(0.5f);
        v.setY(-0.25f);
        PTZSpeed speed = new PTZSpeed();
        speed.setPanTilt(v);
        sw = new StringWriter();
        new Persister().write(speed, sw);
        assertTrue(sw.toString(), sw.toString().contains("<PanTilt x=\"0.5\" y=\"-0.25\"/>"));
    }
}
