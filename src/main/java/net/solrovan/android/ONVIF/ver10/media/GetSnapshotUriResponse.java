/*
 * Holds the optional MediaUri element of the snapshot answer; the getter returns null when it is
 * absent.
 */
package net.solrovan.android.ONVIF.ver10.media;

import net.solrovan.android.ONVIF.ver10.schema.MediaUri;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetSnapshotUriResponse {

    @Element(name = "MediaUri", required = false)
    protected MediaUri mediaUri;

    public MediaUri getMediaUri() {
        return mediaUri;
    }

}
