/*
 * Maps a GetVideoSources answer: every VideoSources element under the root becomes one VideoSource
 * in the list.
 */
package net.solrovan.android.ONVIF.ver10.media;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.VideoSource;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetVideoSourcesResponse {

    @ElementList(entry = "VideoSources", inline = true, required = false)
    protected List<VideoSource> videoSources;

    /**
     * Returns the stored list, creating an empty one first if none was read.
     */
    public List<VideoSource> getVideoSources() {
        if (videoSources == null) {
            videoSources = new ArrayList<>();
        }
        return this.videoSources;
    }

}
