/*
 * Five boolean attributes become primitive fields, so a missing attribute and an explicit false
 * read the same. The getters return the fields unchanged. Code written to go through an extension
 * level gets these same flags, because getExtension returns this object.
 */
package net.solrovan.android.ONVIF.ver10.device;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Network part of the device service capabilities, which the device sends as attributes. An absent
 * attribute reads as false.
 */
@Root(strict = false)
public class NetworkCapabilities {

    /**
     * Each flag is read independently; no getter derives its value from another.
     */
    @Attribute(name = "IPFilter", required = false)
    protected boolean ipFilter;
    @Attribute(name = "ZeroConfiguration", required = false)
    protected boolean zeroConfiguration;
    @Attribute(name = "IPVersion6", required = false)
    protected boolean ipVersion6;
    @Attribute(name = "DynDNS", required = false)
    protected boolean dynDNS;
    @Attribute(name = "Dot11Configuration", required = false)
    protected boolean dot11Configuration;

    /**
     * The device service answers with flat attributes, so the extension level is this object.
     */
    public NetworkCapabilities getExtension() {
        return this;
    }

    public boolean isIPFilter() {
        return ipFilter;
    }

    public boolean isZeroConfiguration() {
        return zeroConfiguration;
    }

    public boolean isIPVersion6() {
        return ipVersion6;
    }

    public boolean isDynDNS() {
        return dynDNS;
    }

    public boolean isDot11Configuration() {
        return dot11Configuration;
    }

}
