/*
 * Collects the inline SupportedVersions elements of the device system capabilities as OnvifVersion
 * objects.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Only the supported ONVIF versions are read; the other system flags are skipped.
 */
@Root(strict = false)
public class SystemCapabilities {

    @ElementList(entry = "SupportedVersions", inline = true, required = false)
    protected List<OnvifVersion> supportedVersions;

    /**
     * Returns a stored empty list when none were read, so the result is never null and additions
     * to it stay.
     */
    public List<OnvifVersion> getSupportedVersions() {
        if (supportedVersions == null) {
            supportedVersions = new ArrayList<>();
        }
        return this.supportedVersions;
    }

}
