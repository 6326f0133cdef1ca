/*
 * Ten boolean attributes become primitive fields, so an absent one reads as false. The getters
 * return the fields unchanged, and no flag depends on another. For example,
 * HttpFirmwareUpgrade="true" with no FirmwareUpgrade attribute gives true from
 * isHttpFirmwareUpgrade and false from isFirmwareUpgrade. getExtension returns this object, so
 * code that expects an extension level reads the same flags.
 */
package net.solrovan.android.ONVIF.ver10.device;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.OnvifVersion;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * System part of the device service capabilities, which the device sends as attributes. An absent
 * attribute reads as false.
 */
@Root(strict = false)
public class SystemCapabilities {

    /**
     * The discovery flags are read like all the others, straight from their attributes, with false
     * as the default.
     */
    @Attribute(name = "DiscoveryResolve", required = false)
    protected boolean discoveryResolve;
    @Attribute(name = "DiscoveryBye", required = false)
    protected boolean discoveryBye;
    @Attribute(name = "RemoteDiscovery", required = false)
    protected boolean remoteDiscovery;
    @Attribute(name = "SystemBackup", required = false)
    protected boolean systemBackup;
    @Attribute(name = "SystemLogging", required = false)
    protected boolean systemLogging;
    @Attribute(name = "FirmwareUpgrade", required = false)
    protected boolean firmwareUpgrade;
    @Attribute(name = "HttpFirmwareUpgrade", required = false)
    protected boolean httpFirmwareUpgrade;
    @Attribute(name = "HttpSystemBackup", required = false)
    protected boolean httpSystemBackup;
    @Attribute(name = "HttpSystemLogging", required = false)
    protected boolean httpSystemLogging;
    @Attribute(name = "HttpSupportInformation", required = false)
    protected boolean httpSupportInformation;

    /**
     * The device service answers with flat attributes, so the extension level is this object.
     */
    public SystemCapabilities getExtension() {
        // Returns this same object, so reading through the extension level changes nothing and
        // allocates nothing.
        return this;
    }

    /**
     * This answer carries no versions (GetCapabilities does), so the list is empty.
     */
    public List<OnvifVersion> getSupportedVersions() {
        // A new empty list on every call; adding to it changes nothing that is stored.
        return new ArrayList<>();
    }

    public boolean isDiscoveryResolve() {
        return discoveryResolve;
    }

    public boolean isDiscoveryBye() {
        return discoveryBye;
    }

    public boolean isRemoteDiscovery() {
        return remoteDiscovery;
    }

    public boolean isSystemBackup() {
        return systemBackup;
    }

    public boolean isSystemLogging() {
        return systemLogging;
    }

    public boolean isFirmwareUpgrade() {
        return firmwareUpgrade;
    }

    public boolean isHttpFirmwareUpgrade() {
        return httpFirmwareUpgrade;
    }

    public boolean isHttpSystemBackup() {
        return httpSystemBackup;
    }

    public boolean isHttpSystemLogging() {
        return httpSystemLogging;
    }

    public boolean isHttpSupportInformation() {
        return httpSupportInformation;
    }

}
