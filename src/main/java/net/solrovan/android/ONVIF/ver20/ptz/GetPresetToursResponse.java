/*
 * Collects the inline PresetTour elements of a get-preset-tours answer.
 */
package net.solrovan.android.ONVIF.ver20.ptz;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.PresetTour;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetPresetToursResponse {

    @ElementList(entry = "PresetTour", inline = true, required = false)
    protected List<PresetTour> presetTour;

    /**
     * When no tour was read, a new empty list is made once and kept, so the result is never null.
     */
    public List<PresetTour> getPresetTour() {
        if (presetTour == null) {
            presetTour = new ArrayList<>();
        }
        return this.presetTour;
    }

}
