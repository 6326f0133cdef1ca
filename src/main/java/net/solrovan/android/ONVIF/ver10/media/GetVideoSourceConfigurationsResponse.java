/*
 * Maps a GetVideoSourceConfigurations answer, turning each inline Configurations element into one
 * VideoSourceConfiguration entry; other elements are skipped.
 */
package net.solrovan.android.ONVIF.ver10.media;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.VideoSourceConfiguration;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetVideoSourceConfigurationsResponse {

    @ElementList(entry = "Configurations", inline = true, required = false)
    protected List<VideoSourceConfiguration> configurations;

    /**
     * An answer with no entries leaves the field null, so the first call stores an empty list and
     * returns it.
     */
    public List<VideoSourceConfiguration> getConfigurations() {
        if (configurations == null) {
            configurations = new ArrayList<>();
        }
        return this.configurations;
    }

}
