/*
 * One PTZ node: the inherited token, a name, the spaces it supports, a preset limit and auxiliary
 * command names.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PTZNode extends DeviceEntity {

    @Element(name = "Name", required = false)
    protected String name;
    @Element(name = "SupportedPTZSpaces", required = false)
    protected PTZSpaces supportedPTZSpaces;
    /**
     * Primitive, so a missing MaximumNumberOfPresets reads as 0, which looks the same as a node
     * with no presets.
     */
    @Element(name = "MaximumNumberOfPresets", required = false)
    protected int maximumNumberOfPresets;
    @ElementList(entry = "AuxiliaryCommands", inline = true, required = false)
    protected List<String> auxiliaryCommands;

    public String getName() {
        return name;
    }

    public PTZSpaces getSupportedPTZSpaces() {
        return supportedPTZSpaces;
    }

    public int getMaximumNumberOfPresets() {
        return maximumNumberOfPresets;
    }

    /**
     * Each AuxiliaryCommands element adds one string; an empty list is returned when there were
     * none.
     */
    public List<String> getAuxiliaryCommands() {
        if (auxiliaryCommands == null) {
            auxiliaryCommands = new ArrayList<>();
        }
        return this.auxiliaryCommands;
    }

}
