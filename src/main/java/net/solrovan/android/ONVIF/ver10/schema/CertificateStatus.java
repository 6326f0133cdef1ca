/*
 * Pairs a certificate ID with its Status flag; an absent Status element reads as false.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CertificateStatus {

    @Element(name = "CertificateID", required = false)
    protected String certificateID;
    @Element(name = "Status", required = false)
    protected boolean status;

    /**
     * Null when the element is missing.
     */
    public String getCertificateID() {
        return certificateID;
    }

    public boolean isStatus() {
        return status;
    }

}
