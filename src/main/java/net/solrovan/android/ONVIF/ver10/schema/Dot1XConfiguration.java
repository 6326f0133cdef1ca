/*
 * Maps one 802.1X configuration: a token, identities, an EAP method number, the CA certificate IDs
 * and a nested method configuration. Missing elements leave the strings and the nested object null
 * and the method at 0.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Dot1XConfiguration {

    @Element(name = "Dot1XConfigurationToken", required = false)
    protected String dot1XConfigurationToken;
    @Element(name = "Identity", required = false)
    protected String identity;
    @Element(name = "AnonymousID", required = false)
    protected String anonymousID;
    /**
     * Kept as the raw number the device sends; an absent EAPMethod reads as 0.
     */
    @Element(name = "EAPMethod", required = false)
    protected int eapMethod;
    /**
     * Each CACertificateID element directly under the configuration adds one ID, and the getter
     * gives an empty list when none came.
     */
    @ElementList(entry = "CACertificateID", inline = true, required = false)
    protected List<String> caCertificateID;
    @Element(name = "EAPMethodConfiguration", required = false)
    protected EAPMethodConfiguration eapMethodConfiguration;

    public String getDot1XConfigurationToken() {
        return dot1XConfigurationToken;
    }

    public String getIdentity() {
        return identity;
    }

    public String getAnonymousID() {
        return anonymousID;
    }

    public int getEAPMethod() {
        return eapMethod;
    }

    public List<String> getCACertificateID() {
        if (caCertificateID == null) {
            caCertificateID = new ArrayList<>();
        }
        return this.caCertificateID;
    }

    public EAPMethodConfiguration getEAPMethodConfiguration() {
        return eapMethodConfiguration;
    }

}
