/*
 * Maps eleven boolean attributes and one word list from the security part of the device service
 * capabilities. The booleans are primitive fields, so an absent attribute reads as false, and each
 * getter returns its field unchanged. getExtension returns this object, so code that expects
 * nested extension levels still reaches these same fields.
 */
package net.solrovan.android.ONVIF.ver10.device;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Security part of the device service capabilities, which the device sends as attributes (with dots
 * in some names, e.g. TLS1.2).
 */
@Root(strict = false)
public class SecurityCapabilities {

    /**
     * The dotted names, here and for X.509Token, are matched as written, dot included.
     */
    @Attribute(name = "TLS1.0", required = false)
    protected boolean tls10;
    @Attribute(name = "TLS1.1", required = false)
    protected boolean tls11;
    @Attribute(name = "TLS1.2", required = false)
    protected boolean tls12;
    @Attribute(name = "OnboardKeyGeneration", required = false)
    protected boolean onboardKeyGeneration;
    @Attribute(name = "AccessPolicyConfig", required = false)
    protected boolean accessPolicyConfig;
    @Attribute(name = "Dot1X", required = false)
    protected boolean dot1X;
    @Attribute(name = "RemoteUserHandling", required = false)
    protected boolean remoteUserHandling;
    @Attribute(name = "X.509Token", required = false)
    protected boolean x509Token;
    @Attribute(name = "SAMLToken", required = false)
    protected boolean samlToken;
    @Attribute(name = "KerberosToken", required = false)
    protected boolean kerberosToken;
    @Attribute(name = "RELToken", required = false)
    protected boolean relToken;
    /**
     * Space-separated EAP method numbers, e.g. "13 25".
     */
    @Attribute(name = "SupportedEAPMethods", required = false)
    protected String supportedEAPMethods;

    /**
     * The device service answers with flat attributes, so both extension levels are this object.
     */
    public SecurityCapabilities getExtension() {
        return this;
    }

    /**
     * The numbers of SupportedEAPMethods; empty when the attribute is absent.
     */
    public List<Integer> getSupportedEAPMethod() {
        // A new list is built on every call, so changes to the returned list never reach this
        // object.
        List<Integer> list = new ArrayList<>();
        // Reuses the Misc word splitter, so "13  25 " gives [13, 25] and an absent attribute gives
        // an empty list.
        for (String s : MiscCapabilities.split(supportedEAPMethods)) {
            // Integer.valueOf throws NumberFormatException on any word that is not a decimal int,
            // so one bad word fails the whole call.
            list.add(Integer.valueOf(s));
        }
        return list;
    }

    public boolean isTLS10() {
        return tls10;
    }

    public boolean isTLS11() {
        return tls11;
    }

    public boolean isTLS12() {
        return tls12;
    }

    public boolean isOnboardKeyGeneration() {
        return onboardKeyGeneration;
    }

    public boolean isAccessPolicyConfig() {
        return accessPolicyConfig;
    }

    public boolean isDot1X() {
        return dot1X;
    }

    public boolean isRemoteUserHandling() {
        return remoteUserHandling;
    }

    public boolean isX509Token() {
        return x509Token;
    }

    public boolean isSAMLToken() {
        return samlToken;
    }

    public boolean isKerberosToken() {
        return kerberosToken;
    }

    public boolean isRELToken() {
        return relToken;
    }

}
