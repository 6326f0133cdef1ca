/*
 * Maps the four optional text elements of the device information answer to fields. Unknown
 * elements are skipped because strict is false, and missing ones leave null.
 */
package net.solrovan.android.ONVIF.ver10.device;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Stored with the ONVIFDevice, so every field may be null.
 */
@Root(strict = false)
public class GetDeviceInformationResponse {

    @Element(name = "Manufacturer", required = false)
    protected String manufacturer;
    @Element(name = "Model", required = false)
    protected String model;
    @Element(name = "FirmwareVersion", required = false)
    protected String firmwareVersion;
    @Element(name = "SerialNumber", required = false)
    protected String serialNumber;

    /**
     * Like every getter here, it returns the field as read, with no trimming and no default, so
     * callers handle null.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

}
