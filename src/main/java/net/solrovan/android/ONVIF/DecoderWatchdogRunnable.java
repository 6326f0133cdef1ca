/*
 * Watchdog for an RtspStreamer, run on its own thread: it polls player.stopFlag once a second,
 * then for H.264 sets decoderActive and, when a video decoder exists, prepares it, grabs the first
 * frame and marks the player running. The finally block then tears down shared player state in a
 * fixed order: running is cleared, the video decoder is stopped and nulled, stopped is set, the
 * post socket is closed, and the audio decoder is stopped while holding player.audioLock.
 */
package net.solrovan.android.ONVIF;

import android.annotation.TargetApi;
import android.os.Build;

import net.solrovan.android.utility;

/**
 * Waits until player.stopFlag.value becomes true, then sets up the H.264 decoder. On every exit path
 * it releases the video decoder, the post socket and the audio decoder.
 */
class DecoderWatchdogRunnable implements Runnable {
    final RtspStreamer player;

    DecoderWatchdogRunnable(RtspStreamer rtspStreamer) {
        this.player = rtspStreamer;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void run() {
        // iDebugPoint records how far setup got, so the exception report shows which step failed.
        int iDebugPoint = 0;
        try {
            //noinspection StatementWithEmptyBody
            while (!player.stopFlag.value) {
                // An interrupt during this sleep throws InterruptedException, which goes to the
                // catch, and the cleanup in finally still runs.
                Thread.sleep(1000);
            }
            iDebugPoint = 1;
            // With no encoding, or with RtspStreamer.disabled set, setup is skipped but the
            // cleanup still runs.
            if (player.videoEncoding != null && !RtspStreamer.disabled)
                switch (player.videoEncoding) {
                    case H264:
                        iDebugPoint = 3;

                        player.decoderActive = true;
                        if (player.videoDecoder != null) {
                            player.prepareVideoDecoder();
                            iDebugPoint = 4;
                            player.frame = player.grabFrame();
                            iDebugPoint = 5;
                            player.running = true;
                        }
                        break;
                    case JPEG:
                        // do nothing
                        break;
                    default:
                        // Only H264 and JPEG are handled; any other encoding is reported and then
                        // cleaned up like the rest.
                        utility.reportError(player.activity, "Unhandled videoEncoding:" + player.videoEncoding);
                        break;
                }
        } catch (Exception ex) {
            utility.logWithTag("H.264", "Exception:" + ex.getMessage());
            utility.reportException(player.activity, "Exception in the watchdog for _mcVideoDecoder. iDebugPoint = " + iDebugPoint + "  ", ex);
        } finally {
            // running is cleared on every exit path, including after an exception, before the
            // decoders are released.
            player.running = false;
            //Dispose media decoders


            if (player.videoDecoder != null) {
                try {
                    // The 300 ms pause comes before stop() and release(), and the inner finally
                    // nulls videoDecoder even if either call throws.
                    Thread.sleep(300);
                    player.videoDecoder.stop();
                    player.videoDecoder.release();
                    utility.logWithTag("H.264", "Last _mcVideoDecoder disposed.");
                } catch (IllegalStateException ignored) {
                    // the decoder may not have been started
                } catch (Exception ex) {
                    utility.reportException(player.activity, "Error in disposing the last MediaCodec: ", ex);
                } finally {
                    player.videoDecoder = null;
                }
            }

            // stopped is set only after the video decoder is gone, but before the socket and the
            // audio decoder are closed.
            player.stopped = true;

            if (player.postSocket != null)
                try {
                    player.postSocket.close();
                } catch (Exception ex) {
                    utility.reportException(player.activity, "Error in disposing _socketPost: ", ex);
                }

            if (player.audioDecoder != null)
                synchronized (player.audioLock) {
                    try {
                        Thread.sleep(300);
                        player.audioDecoder.stop();
                        player.audioDecoder.release();
                    } catch (IllegalStateException ignored) {
                        // the audio decoder may not have been started
                    } catch (Exception ex) {
                        utility.reportException(player.activity, "Error in disposing the last _mcAudioDecoder: ", ex);
                    } finally {
                        player.audioDecoder = null;
                    }
                }
        }
    }

}
