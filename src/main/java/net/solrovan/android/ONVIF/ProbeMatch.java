/*
 * Binds one ProbeMatch element by name. XAddrs is the only required element, so Simple XML rejects
 * a match without it, while a missing Types or Scopes stays null.
 */
package net.solrovan.android.ONVIF;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One WS-Discovery ProbeMatch. XAddrs holds the device service URLs, separated by spaces; Scopes
 * holds the scope URIs, such as onvif://www.onvif.org/name/..., separated by spaces.
 */
@Root(strict = false)
public class ProbeMatch {
    @Element(name = "Types", required = false)
    public String Types;
    @Element(name = "XAddrs")
    public String XAddrs;
    @Element(name = "Scopes", required = false)
    public String Scopes;
}
