/*
 * Gathers every Configurations element directly under the answer, each read as one
 * AudioEncoderConfiguration, into a list.
 */
package net.solrovan.android.ONVIF.ver10.media;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.AudioEncoderConfiguration;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetAudioEncoderConfigurationsResponse {

    @ElementList(entry = "Configurations", inline = true, required = false)
    protected List<AudioEncoderConfiguration> configurations;

    public List<AudioEncoderConfiguration> getConfigurations() {
        // Created on first access and stored, so callers get an empty list rather than null when
        // none was sent.
        if (configurations == null) {
            configurations = new ArrayList<>();
        }
        return this.configurations;
    }

}
