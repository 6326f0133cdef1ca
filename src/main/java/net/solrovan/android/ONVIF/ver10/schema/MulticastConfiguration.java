/*
 * Multicast address, port, TTL and auto-start flag; the numbers read as 0 and the flag as false
 * when missing.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Shown as a whole: toString gives one line per part, each starting with a newline.
 */
@Root(strict = false)
public class MulticastConfiguration {

    @Element(name = "Address", required = false)
    protected IPAddress address;
    @Element(name = "Port", required = false)
    protected int port;
    @Element(name = "TTL", required = false)
    protected int ttl;
    @Element(name = "AutoStart", required = false)
    protected boolean autoStart;

    /**
     * Port, TTL and Auto Start always print, because their boxed values are never null; only a
     * null address is skipped. For example, port 5000, TTL 1 and no address give the lines
     * Port:5000, TTL:1 and Auto Start:false.
     */
    @Override
    public String toString() {
        return addObject("Address:", address) +
                addObject("Port:", port) +
                addObject("TTL:", ttl) +
                addObject("Auto Start:", autoStart);
    }

    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }

}
