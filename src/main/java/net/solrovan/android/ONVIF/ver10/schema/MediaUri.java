/*
 * Wraps the Uri element of a media URI answer; it is null when the element is missing.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Only the URI is read; the validity flags and the timeout are skipped.
 */
@Root(strict = false)
public class MediaUri {

    @Element(name = "Uri", required = false)
    protected String uri;

    public String getUri() {
        return uri;
    }

}
