/*
 * Counts of input connectors and relay outputs taken from the device IO capabilities.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Boxed, so an absent count stays null and its row is left out.
 */
@Root(strict = false)
public class IOCapabilities {

    @Element(name = "InputConnectors", required = false)
    protected Integer inputConnectors;
    @Element(name = "RelayOutputs", required = false)
    protected Integer relayOutputs;

    /**
     * May be null, and unboxing it into an int without a check throws NullPointerException.
     */
    public Integer getInputConnectors() {
        return inputConnectors;
    }

    public Integer getRelayOutputs() {
        return relayOutputs;
    }

}
