/*
 * Maps a WS-Discovery ProbeMatches reply with Simple XML, from Envelope through Body and
 * ProbeMatches down to the ProbeMatch entries. With strict=false, the header and any unknown
 * elements are passed over unread.
 */
package net.solrovan.android.ONVIF;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A WS-Discovery ProbeMatches reply. The header is skipped.
 */
@Root(name = "Envelope", strict = false)
class EnvelopeProbeMatches {
    @Element(name = "Body")
    Body BodyProbeMatches;

    @Root(strict = false)
    static class Body {
        @Element(name = "ProbeMatches")
        ProbeMatchList ProbeMatches;
    }

    @Root(strict = false)
    static class ProbeMatchList {
        /**
         * The entries sit directly under ProbeMatches, and a reply with none leaves the list
         * empty.
         */
        @ElementList(inline = true, entry = "ProbeMatch", required = false)
        List<ProbeMatch> listProbeMatches = new ArrayList<>();
    }
}
