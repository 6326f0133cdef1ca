/*
 * Holds the optional DNSInformation element of the answer; getDNSInformation returns null when the
 * device sent none.
 */
package net.solrovan.android.ONVIF.ver10.device;

import net.solrovan.android.ONVIF.ver10.schema.DNSInformation;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetDNSResponse {

    @Element(name = "DNSInformation", required = false)
    protected DNSInformation dnsInformation;

    public DNSInformation getDNSInformation() {
        return dnsInformation;
    }

}
