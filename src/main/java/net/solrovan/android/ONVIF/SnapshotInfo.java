/*
 * Holds one snapshot URL that Simple XML maps from element fields, ignoring unknown elements.
 */
package net.solrovan.android.ONVIF;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * The snapshot URL stored for a device.
 */
@Root(strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class SnapshotInfo {
    /**
     * Not required, so it stays null when absent.
     */
    public String sSnapshotURL;
}
