/*
 * Holds the certificate ID of a TLS configuration, read from its CertificateID element, or null
 * when that element is absent.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TLSConfiguration {

    @Element(name = "CertificateID", required = false)
    protected String certificateID;

    public String getCertificateID() {
        return certificateID;
    }

}
