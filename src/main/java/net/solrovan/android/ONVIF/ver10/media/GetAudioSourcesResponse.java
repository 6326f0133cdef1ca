/*
 * Collects each AudioSources element, one source per element, found directly under the answer.
 */
package net.solrovan.android.ONVIF.ver10.media;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.AudioSource;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetAudioSourcesResponse {

    @ElementList(entry = "AudioSources", inline = true, required = false)
    protected List<AudioSource> audioSources;

    public List<AudioSource> getAudioSources() {
        // Created on first access and stored, so the result is never null and is empty when the
        // device lists none.
        if (audioSources == null) {
            audioSources = new ArrayList<>();
        }
        return this.audioSources;
    }

}
