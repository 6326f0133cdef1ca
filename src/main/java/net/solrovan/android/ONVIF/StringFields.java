/*
 * Groups a stream's media, control URL and encoding name strings with the streamer that owns them.
 */
package net.solrovan.android.ONVIF;

class StringFields {
    final RtspStreamer owner;
    public String media;
    public String controlUrl;
    public String encodingName;

    public StringFields(RtspStreamer streamer, String media, String controlUrl, String encodingName) {
        this.owner = streamer;
        this.media = media;
        this.controlUrl = controlUrl;
        this.encodingName = encodingName;
    }
}
