/*
 * Sends the body of a SOAP envelope as an HTTP POST and checks the reply. call clears response,
 * posts the body with the given headers, and reads the reply text, taking the error stream for a
 * non-2xx status. It then parses that text as namespace-aware XML, requires a SOAP 1.2 Envelope
 * root, and throws when the first element inside Body is a Fault. response keeps the last reply
 * even when call throws, so callers can read it after a failure. Two calls running at once on one
 * instance overwrite each other's response.
 */
package net.solrovan.android.ONVIF;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import net.solrovan.android.utility;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Posts a SOAP 1.2 request and keeps the reply text in response, also when the call fails.
 * Connection exceptions pass through unchanged.
 */
final class SoapTransport {
    static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";

    String response;

    void call(String url, SoapSerializationEnvelope envelope, List<HeaderProperty> headers) throws IOException {
        // Cleared first, so a failure before any reply leaves null and never the text of the
        // previous call.
        response = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Values are milliseconds: 10 s to connect and 20 s for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
            for (HeaderProperty hp : headers)
                connection.setRequestProperty(hp.getKey(), hp.getValue());
            // String.valueOf gives the text "null" when bodyOut is null; otherwise the body is
            // bodyOut's toString, encoded as UTF-8.
            byte[] body = String.valueOf(envelope.bodyOut).getBytes(StandardCharsets.UTF_8);
            OutputStream os = connection.getOutputStream();
            try {
                os.write(body);
            } finally {
                // Closed in finally, so the stream is released even when the write fails.
                os.close();
            }
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // A faulting device often answers with a non-2xx status, so its body comes from the
            // error stream; a null stream gives an empty response instead of a crash.
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            response = in == null ? "" : utility.readText(in);
            // Thrown only after response is set, so the error body stays readable to the caller.
            if (!ok)
                throw new IOException("HTTP request failed, HTTP status: " + code);
            Document doc;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response)));
            } catch (Exception ex) {
                // Parse errors are wrapped so that callers only ever see IOException; a parser
                // message of null becomes the text "null".
                throw new IOException(String.valueOf(ex.getMessage()));
            }
            Element root = doc.getDocumentElement();
            // An envelope in any other namespace, such as SOAP 1.1, is rejected here even with a
            // 2xx status.
            if (!SOAP12_NS.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName()))
                throw new IOException("expected: START_TAG {" + SOAP12_NS + "}Envelope and not " + root.getTagName());
            // Only the first element child of Body decides the result: a Fault throws and anything
            // else returns. A Body with no element child, or a missing Body, also returns
            // normally.
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
                if (n.getNodeType() == Node.ELEMENT_NODE && "Body".equals(n.getLocalName()))
                    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
                        if (c.getNodeType() == Node.ELEMENT_NODE) {
                            if ("Fault".equals(c.getLocalName()))
                                throw new IOException("SOAP fault");
                            return;
                        }
        } finally {
            // Runs on every path, including the early return and every exception.
            connection.disconnect();
        }
    }
}
