/*
 * Holds one NAL packet's bytes, its timestamp and a key-frame flag, queued for H.264 decoding.
 */
package net.solrovan.android.ONVIF;

class NalPacket
{
    final RtspStreamer owner;
    public byte[] data;
    public long timestamp;
    public boolean keyFrame;

    public NalPacket(RtspStreamer streamer, byte[] data, long timestamp, boolean keyFrame) {
        this.owner = streamer;
        this.data = data;
        this.timestamp = timestamp;
        this.keyFrame = keyFrame;
    }
}
