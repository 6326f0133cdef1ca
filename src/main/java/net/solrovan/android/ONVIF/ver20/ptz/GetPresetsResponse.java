/*
 * Collects the inline Preset elements of a get-presets answer as PTZPreset objects.
 */
package net.solrovan.android.ONVIF.ver20.ptz;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.PTZPreset;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetPresetsResponse {

    @ElementList(entry = "Preset", inline = true, required = false)
    protected List<PTZPreset> preset;

    /**
     * Falls back to a kept empty list, never null, when the device lists no presets.
     */
    public List<PTZPreset> getPreset() {
        if (preset == null) {
            preset = new ArrayList<>();
        }
        return this.preset;
    }

}
