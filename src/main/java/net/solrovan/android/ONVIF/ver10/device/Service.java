/*
 * The getters return the stored fields; capabilities is null when the element is missing. The map
 * inside Capabilities is filled only by ServiceCapabilitiesConverter. Its keys are flat strings,
 * either an attribute name or "Child.attribute", and its values are the raw attribute text.
 * Callers therefore parse numbers and booleans themselves, e.g. "10" for MaximumNumberOfProfiles.
 */
package net.solrovan.android.ONVIF.ver10.device;

import java.util.HashMap;
import java.util.Map;

import net.solrovan.android.ONVIF.ver10.schema.OnvifVersion;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * One service of GetServices: its namespace, address and version, and its capabilities when they
 * were asked for.
 */
@Root(strict = false)
public class Service {

    @Element(name = "Namespace", required = false)
    protected String namespace;
    /**
     * The service address, kept as the text the device sent.
     */
    @Element(name = "XAddr", required = false)
    protected String xAddr;
    /**
     * Each service sends its own capabilities element, so the converter reads them as name/value
     * pairs. It is used when the response is read with an AnnotationStrategy; otherwise the map stays
     * empty.
     */
    @Element(name = "Capabilities", required = false)
    @Convert(ServiceCapabilitiesConverter.class)
    protected Capabilities capabilities;
    @Element(name = "Version", required = false)
    protected OnvifVersion version;

    public String getNamespace() {
        return namespace;
    }

    public String getXAddr() {
        return xAddr;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public OnvifVersion getVersion() {
        return version;
    }

    /**
     * The capabilities of one service, e.g. SnapshotUri=true or
     * ProfileCapabilities.MaximumNumberOfProfiles=10.
     */
    public static class Capabilities {

        /**
         * Starts empty and is never replaced, so getAny always returns the same live map.
         */
        private Map<String, String> any = new HashMap<String, String>();

        /**
         * Never null; the stored map, so the converter fills this object.
         */
        public Map<String, String> getAny() {
            return any;
        }

    }

}
