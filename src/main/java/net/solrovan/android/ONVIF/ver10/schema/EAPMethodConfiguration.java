/*
 * Settings of an EAP method: a nested TLS configuration and a password, either of which stays null
 * when absent.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EAPMethodConfiguration {

    @Element(name = "TLSConfiguration", required = false)
    protected TLSConfiguration tlsConfiguration;
    @Element(name = "Password", required = false)
    protected String password;

    public TLSConfiguration getTLSConfiguration() {
        return tlsConfiguration;
    }

    /**
     * Returned as the plain text that was read.
     */
    public String getPassword() {
        return password;
    }

}
