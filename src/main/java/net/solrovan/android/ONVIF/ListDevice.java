/*
 * Holds the saved device list for Simple XML, field by field, with no element required.
 */
package net.solrovan.android.ONVIF;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * The stored device list, in the order the user sees it.
 */
@Root(strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class ListDevice {
    public List<DeviceInfo> listDevices = new ArrayList<>();
}
