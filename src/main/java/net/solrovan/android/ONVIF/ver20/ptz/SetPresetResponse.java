package net.solrovan.android.ONVIF.ver20.ptz;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SetPresetResponse {

    @Element(name = "PresetToken", required = false)
    protected String presetToken;

    public String getPresetToken() {
        return presetToken;
    }

}
