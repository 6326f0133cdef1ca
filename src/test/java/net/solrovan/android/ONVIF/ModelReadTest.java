/*
 * Checks that the model classes parse attribute-heavy and inline-list camera replies the way the
 * app reads them. read wraps a Body fragment in a SOAP envelope, walks to the Body element, and
 * reads its first child with a non-strict Persister using AnnotationStrategy. One test checks
 * dotted attribute names and space-separated lists in service capabilities. The other checks that
 * Dot3 and Dot11 entries inside an interface Extension read as lists, and that a written
 * configuration extension reads back with the same count.
 */
package net.solrovan.android.ONVIF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import net.solrovan.android.ONVIF.ver10.device.GetNetworkInterfacesResponse;
import net.solrovan.android.ONVIF.ver10.device.GetServiceCapabilitiesResponse;
import net.solrovan.android.ONVIF.ver10.schema.Dot3Configuration;
import net.solrovan.android.ONVIF.ver10.schema.NetworkInterfaceExtension;
import net.solrovan.android.ONVIF.ver10.schema.NetworkInterfaceSetConfigurationExtension;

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

    /**
     * Declares every prefix the test bodies use, so prefixed elements and attributes parse within
     * the envelope.
     */
    static final String NS = "xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tt=\"http://www.onvif.org/ver10/schema\""
            + " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
            + " xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\"";

    /**
     * Returns null when the envelope has no Body element.
     */
    static <T> T read(Class<T> cls, String body) throws Exception {
        InputNode envelope = NodeBuilder.read(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope " + NS
                + "><s:Header/><s:Body>" + body + "</s:Body></s:Envelope>"));
        for (InputNode n = envelope.getNext(); n != null; n = envelope.getNext()) {
            if ("Body".equals(n.getName()))
                return new Persister(new AnnotationStrategy()).read(cls, n.getNext(), false);
            // Moves past the Header's content so the next getNext reaches the Body.
            n.skip();
        }
        return null;
    }

    // The device service's capabilities come as attributes with dotted names and space-separated
    // lists, which the stand-in camera does not send.
    @Test
    public void readsServiceCapabilityAttributes() throws Exception {
        GetServiceCapabilitiesResponse sc = read(GetServiceCapabilitiesResponse.class, "<tds:GetServiceCapabilitiesResponse><tds:Capabilities>"
                + "<tds:Network IPFilter=\"true\" ZeroConfiguration=\"true\" Dot11Configuration=\"true\"/>"
                + "<tds:Security TLS1.2=\"true\" X.509Token=\"true\" Dot1X=\"true\" SupportedEAPMethods=\"13 25\"/>"
                + "<tds:Misc AuxiliaryCommands=\"tt:Wiper|On tt:IRLamp|Auto\"/>"
                + "</tds:Capabilities></tds:GetServiceCapabilitiesResponse>");
        assertTrue(sc.getCapabilities().getNetwork().getExtension().isDot11Configuration());
        assertTrue(sc.getCapabilities().getSecurity().isTLS12() && sc.getCapabilities().getSecurity().isX509Token());
        // "13 25" becomes a two-element list, which prints as [13, 25].
        assertEquals("[13, 25]", sc.getCapabilities().getSecurity().getExtension().getExtension().getSupportedEAPMethod().toString());
        // Entries are split only on spaces, so each "|" stays inside its entry.
        assertEquals("[tt:Wiper|On, tt:IRLamp|Auto]", sc.getCapabilities().getMisc().getAuxiliaryCommands().toString());
    }

    // Dot3 and Dot11 entries stand directly inside an interface's Extension, read from a device
    // and written in a new configuration alike.
    @Test
    public void readsAndWritesInterfaceExtensionEntries() throws Exception {
        // Two Dot3 and one Dot11 sit beside InterfaceType in the same Extension, and the
        // assertions below expect lists of sizes two and one.
        NetworkInterfaceExtension read = read(GetNetworkInterfacesResponse.class, "<tds:GetNetworkInterfacesResponse>"
                + "<tds:NetworkInterfaces token=\"eth0\"><tt:Extension><tt:InterfaceType>6</tt:InterfaceType><tt:Dot3/><tt:Dot3/><tt:Dot11/></tt:Extension>"
                + "</tds:NetworkInterfaces></tds:GetNetworkInterfacesResponse>").getNetworkInterfaces().get(0).getExtension();
        assertEquals(2, read.getDot3().size());
        assertEquals(1, read.getDot11().size());
        NetworkInterfaceSetConfigurationExtension set = new NetworkInterfaceSetConfigurationExtension();
        set.getDot3().add(new Dot3Configuration());
        set.getDot3().add(new Dot3Configuration());
        StringWriter xml = new StringWriter();
        // Written with a plain Persister, without AnnotationStrategy, then read back the same way;
        // the count must still be two.
        new Persister().write(set, xml);
        assertEquals(2, new Persister().read(NetworkInterfaceSetConfigurationExtension.class, xml.toString(), false).getDot3().size());
    }
}
