/*
 * Collects the repeated CertificateStatus elements that sit directly under the answer, with no
 * wrapper element, as inline marks.
 */
package net.solrovan.android.ONVIF.ver10.device;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.CertificateStatus;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetCertificatesStatusResponse {

    @ElementList(entry = "CertificateStatus", inline = true, required = false)
    protected List<CertificateStatus> certificateStatus;

    public List<CertificateStatus> getCertificateStatus() {
        // Created lazily, so callers always get a list, empty when no entry came, and additions
        // stay in this object.
        if (certificateStatus == null) {
            certificateStatus = new ArrayList<>();
        }
        return this.certificateStatus;
    }

}
