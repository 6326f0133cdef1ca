package net.solrovan.android.ONVIF;

/**
 * A plain holder of three strings. The owner is stored but never read here.
 */
class StringFields {
    final RtspStreamer owner;
    public String firstValue;
    public String secondValue;
    public String thirdValue;

    public StringFields(RtspStreamer streamer, String s1, String s2, String s3) {
        this.owner = streamer;
        this.firstValue = s1;
        this.secondValue = s2;
        this.thirdValue = s3;
    }
}
