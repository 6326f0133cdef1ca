package net.solrovan.onvifer;

/**
 * Nothing to fetch first: the saved device holds the stream URL.
 */
class RtspStartRunnable extends Thread {
    final PlayVideoActivity a;

    RtspStartRunnable(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        OnvifStartRunnable.startPlaying(a);
    }
}
