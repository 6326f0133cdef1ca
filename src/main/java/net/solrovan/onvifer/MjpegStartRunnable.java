package net.solrovan.onvifer;

/**
 * Nothing to fetch first: the saved device holds the stream URL.
 */
class MjpegStartRunnable extends Thread {
    final PlayVideoActivity a;

    MjpegStartRunnable(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        OnvifStartRunnable.startPlaying(a);
    }
}
