/*
 * Feeds H.264 packets from the streamer's nalQueue into its MediaCodec video decoder and renders
 * the decoded frames at the pace set by their presentation times. The loop ends when
 * owner.stopRequested or the static RtspStreamer.exitRequested is set, and it waits while
 * owner.videoDecoder is null. All decoder work happens while holding the nalQueue monitor, and the
 * decoder is started once, on the first packet. Results go back to the streamer through
 * frameDecoded, decoderStarted, outputFormat, frameCount and showMessage; a failure on one packet
 * drops that packet and the loop goes on.
 */
package net.solrovan.android.ONVIF;

import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import net.solrovan.android.utility;

class H264DecodingTask implements Runnable {
    final RtspStreamer owner;

    H264DecodingTask(RtspStreamer streamer
    ) {
        this.owner = streamer;
    }

    @Override
    public void run() {
        // Stays false until the first packet reaches the decoder, so start() and getInputBuffers()
        // run once per run(); codecInputBuffers is null until then.
        boolean bOutputBufferStartedAlready = false;
        ByteBuffer[] codecInputBuffers = null;
        try {
            owner.frameDecoded = false;

            // Checked once before the loop, not per packet: more than 22 waiting packets raise the
            // thread to MAX_PRIORITY, fewer than 5 lower it back, and 5 to 22 leave it as it is.
            if (owner.nalQueue.size() > 22) {
                if (Thread.currentThread().getPriority() == Thread.NORM_PRIORITY)
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            } else if (owner.nalQueue.size() < 5) {
                if (Thread.currentThread().getPriority() == Thread.MAX_PRIORITY)
                    Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
            }
            // Wall-clock time and presentation time of the last rendered frame, used to pace the rendering.
            long lStartMillis = System.currentTimeMillis();

            // Starting from the current epoch time means the first frame waits only if its
            // presentation time in milliseconds exceeds that epoch time.
            long lPresentationTimeMillis = System.currentTimeMillis();
            MediaCodec.BufferInfo info;
            int iOutputBufferIndex;
            while (true) {
                if (owner.stopRequested)
                    break;
                if (RtspStreamer.exitRequested)
                    break;

                // With no decoder yet, poll every 50 ms instead of ending the task.
                if (owner.videoDecoder == null) {
                    Thread.sleep(50);
                    continue;
                }

                // Wait until there is at least one NALPacket
                if (owner.nalQueue.isEmpty()) {
                    Thread.sleep(100);
                    continue;
                }
                try {
                    synchronized (owner.nalQueue) {
                        // Checked again under the lock because the decoder may have been cleared
                        // since the check above; here a null ends the loop instead of waiting.
                        if (owner.videoDecoder == null) {
                            break;
                        }
                        // decoderStarted is set before start() is called, so it is already true if
                        // start() throws.
                        if (!bOutputBufferStartedAlready) {
                            owner.decoderStarted = true;
                            bOutputBufferStartedAlready = true;
                            owner.videoDecoder.start();

                            codecInputBuffers = owner.videoDecoder.getInputBuffers();
                            owner.videoDecoder
                                    .getOutputBuffers();

                        }
                        // The packet leaves the queue before an input buffer is known to be free,
                        // so it is lost if none comes free.
                        NalPacket nalPacket = owner.nalQueue.take();

                        // Waits up to 100000 µs, that is 100 ms, for a free input buffer; a
                        // negative index means none came free in time.
                        int iInputBufferIndex = owner.videoDecoder.dequeueInputBuffer(100000);
                        if (iInputBufferIndex >= 0 && codecInputBuffers != null) {
                            // fill inputBuffers[inputBufferIndex] with valid data
                            ByteBuffer mcInputBuffer = codecInputBuffers[iInputBufferIndex];

                            ((Buffer) mcInputBuffer).clear();

                            // This throws BufferOverflowException when the packet is larger than
                            // the codec buffer. The buffer then goes back to the codec empty, and
                            // the exception is caught below and the packet is skipped.
                            try {
                                mcInputBuffer.put(nalPacket.data,
                                        0, nalPacket.data.length);
                            } catch (BufferOverflowException ex) {
                                owner.videoDecoder.queueInputBuffer(iInputBufferIndex, 0, 0, nalPacket.timestamp, 0);
                                throw ex;
                            }

                            // BUFFER_FLAG_KEY_FRAME is passed for every packet, and
                            // nalPacket.keyFrame is not used. The timestamp is taken as
                            // microseconds.
                            owner.videoDecoder.queueInputBuffer(iInputBufferIndex,
                                    0, mcInputBuffer.position(), nalPacket.timestamp,
                                    MediaCodec.BUFFER_FLAG_KEY_FRAME);

                        } else if (!owner.frameDecoded) {
                            // Reached when no input buffer came free in time; the warning appears
                            // only until a first frame is decoded, and after that such packets are
                            // dropped silently.
                            owner.showMessage(
                                    "Your device appears to be unable to handle this H.264 stream. If your device is ONVIF conformant and supports JPEG video, please switch to JPEG mode");

                        }
                        info = new MediaCodec.BufferInfo();

                        boolean bTryOutput = true;
                        // Packets under 100 bytes are only fed in; a frame they complete is picked
                        // up after a later, larger packet.
                        if (nalPacket.data.length < 100) {
                            // small NALPacket: no output buffer is fetched for it
                            bTryOutput = false;
                        }

                        int iTryCount = 0;    // Number of times for looping for obtaining a valid iOutputBufferIndex
                        // Makes up to four attempts at one frame. Buffer-changed and
                        // format-changed results use up an attempt, and every attempt after the
                        // first sleeps 50 ms. Example: attempt 1 gets INFO_OUTPUT_FORMAT_CHANGED,
                        // attempt 2 gets frame index 0 and renders it.
                        while (bTryOutput) {
                            if (iTryCount >= 4) break;
                            iTryCount++;
                            if (iTryCount > 1)
                            {
                                // give MediaCodec more time to get ready
                                Thread.sleep(50);
                                utility.log("H.264", "iTryCount:" + iTryCount);
                            }
                            if (owner.videoDecoder == null) break;

                            iOutputBufferIndex = owner.videoDecoder.dequeueOutputBuffer(
                                    info, 100000);


                            if (iOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                utility.log("H.264", "INFO_TRY_AGAIN_LATER");
                                break;
                            } else if (iOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                // The returned array is not kept, because frames are rendered
                                // through releaseOutputBuffer and never read here.
                                owner.videoDecoder.getOutputBuffers();
                                utility.log("H.264", "INFO_OUTPUT_BUFFERS_CHANGED");
                                continue;
                            } else if (iOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                owner.outputFormat = owner.videoDecoder.getOutputFormat();
                                utility.log("H.264", "INFO_OUTPUT_FORMAT_CHANGED");
                                continue;
                            }
                            // Any other negative code is reported and ends the attempts for this
                            // packet.
                            if (iOutputBufferIndex < 0) {
                                utility.reportError(owner.activity, "iOutputBufferIndex < 0 in writeNALToDecoderBuffer");
                                utility.log("H.264", "iOutputBufferIndex < 0 in writeNALToDecoderBuffer");
                                break;
                            } else {
                                if (owner.settings.verboseLogging) {
                                    utility.log("H.264",
                                            "iOutputBufferIndex:" + iOutputBufferIndex);
                                }
                            }

                            // Pacing example: the last frame had presentation time 1000 ms and was
                            // shown at wall time T. A frame at 1040 ms is then held until T+40 ms,
                            // checked every 10 ms.
                            if (owner.nalQueue.size() > 5) {
                                // If there is a backlog, don't sleep at all, and as fast as possible to catch up with video
                            } else {
                                // This following "while" block controls the speed at which the output of the MediaCodec is displayed.  The speed set by the RTP packet time stamp

                                while (((System.currentTimeMillis()
                                        - lStartMillis) < ((long) (info.presentationTimeUs / 1000) - lPresentationTimeMillis))) {
                                    // A stop request cuts the wait short, but the frame is still
                                    // released and rendered.
                                    if (owner.stopRequested)
                                        break;

                                    Thread.sleep(10);
                                }
                            }
                            // Passing true renders the frame to the surface the decoder was
                            // configured with and hands the buffer back to the codec.
                            owner.videoDecoder
                                    .releaseOutputBuffer(iOutputBufferIndex,
                                            true);

                            lStartMillis = System.currentTimeMillis();
                            lPresentationTimeMillis = info.presentationTimeUs / 1000;


                            owner.frameDecoded = true;
                            owner.showMessage("");

                            owner.frameCount++;
                            // At most one frame is rendered per input packet.
                            break;
                        }// while (bTryOutput) Obtain valid iOutputBufferIndex

                        if (owner.settings.verboseLogging) {
                            utility.log("H.264", "Buffer size:" + info.size);
                        }
                    }
                }
                catch (IllegalStateException ex) {
                    // IllegalStateException, which MediaCodec throws when called in the wrong
                    // state, becomes a message, and the loop goes on with the next packet.
                    owner.showMessage(
                            "Your device appears to be unable to handle this H.264 stream. If your device is ONVIF conformant and supports JPEG video, please switch to JPEG mode. Error: illegal state.");

                } catch (BufferOverflowException ex) {
                    // The packet is dropped and decoding goes on with the next one.
                } catch (Exception ex) {
                    // With the decoder gone, the exception is only logged; otherwise it is also
                    // shown to the user if it carries a message.
                    if (owner.videoDecoder == null)
                        utility.handleException(owner.activity, "Exception in startH264DecodingAsync():", ex);
                    else {
                        utility.handleException(owner.activity, "non-null _mcVideoDecoder.  Exception in writeNALToDecoderBuffer():", ex);
                        if (ex.getMessage() != null) {
                            owner.showMessage(
                                    "Your device appears to be unable to handle this H.264 stream. If your device is ONVIF conformant and supports JPEG video, please switch to JPEG mode. Error: " + ex.getMessage());

                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Reached by exceptions outside the per-packet try, such as an interrupt during the 50
            // ms or 100 ms waits at the top of the loop; the task then ends.
            owner.showMessage("An error occurred in processing H.264 packets.  Video data processing has been aborted. Error:" + ex.getMessage());

            utility.handleException(owner.activity, "Exception in startH264DecodingAsync", ex);
        }
    }
}
