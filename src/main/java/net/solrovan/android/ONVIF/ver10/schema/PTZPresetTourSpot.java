/*
 * One spot of a preset tour, reading only its PresetDetail element, which is null when missing.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PTZPresetTourSpot {

    @Element(name = "PresetDetail", required = false)
    protected PTZPresetTourPresetDetail presetDetail;

    public PTZPresetTourPresetDetail getPresetDetail() {
        return presetDetail;
    }

}
