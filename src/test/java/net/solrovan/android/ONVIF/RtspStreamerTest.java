/*
 * Runs RtspStreamer against a StandInCamera under Robolectric. Video goes into a fake H.264
 * decoder, and every input it receives is captured in decoderInput. Each test starts the streamer
 * on its own thread, through start, and pumps the main looper in waitFor until a condition holds.
 * Only then does it assert the streamer's fields, the status view or the camera's record of
 * requests and RTCP. tearDown raises the shared stop flag, waits for the streamer to finish, and
 * then closes the camera and clears the registered codecs.
 */
package net.solrovan.android.ONVIF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import camera.StandInCamera;
import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Live streams from the stand-in camera: H.264 over RTSP (TCP and UDP) into a decoder registered
 * as the host's, a wrong password, and the stop.
 */
@RunWith(RobolectricTestRunner.class)
public class RtspStreamerTest {
    StandInCamera camera;
    Activity activity;
    LinearLayout status;
    ImageView imageView;
    BooleanFlag stop = new BooleanFlag(false);
    RtspStreamer streamer;
    /**
     * The decoder callback appends from a codec thread while the test thread reads, so a
     * copy-on-write list keeps iteration consistent.
     */
    final List<byte[]> decoderInput = new CopyOnWriteArrayList<byte[]>();

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera("admin", "secret").start(0, 0, -1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        status = new LinearLayout(activity);
        imageView = new ImageView(activity);
        // This registers the codec for "video/avc" with 64 KiB input and output buffers. Each
        // queued input buffer is copied whole into decoderInput and echoed to the output, so one
        // entry equals one queueInputBuffer call.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoderInput.add(unit);
            out.put(unit);
        }));
    }

    @After
    public void tearDown() throws Exception {
        // The streamer polls this same flag instance, so setting it here ends the run started by
        // start. The camera is stopped only after bStop is observed, so the stream is not cut
        // under a live thread.
        stop.value = true;
        waitFor(() -> streamer == null || streamer.bStop);
        camera.stop();
        ShadowMediaCodec.clearCodecs();
    }

    RtspStreamer start(String transport, String password) {
        // The streamer gets the stop flag field, while the other three flags are fresh instances.
        streamer = new RtspStreamer(activity, camera.rtspUrl("profile_h264"), "admin", password, transport, imageView, status,
                stop, new BooleanFlag(false), new BooleanFlag(false), new BooleanFlag(true), 800, 600);
        // The streamer blocks on network I/O, so it runs off the test thread. UI work it posts
        // runs only when waitFor idles the main looper.
        new Thread(streamer).start();
        return streamer;
    }

    /** Runs the main looper until the condition holds, at most 30 s. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        // Running out of time does not fail here. The caller's assertions after waitFor report
        // what was missing.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs UI work posted just before the condition turned true, such as a
        // status message.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The decoder gets SPS, PPS, then the IDR, each input one whole NAL unit of the clip.
     */
    void assertWholeUnits(RtspStreamer streamer) throws Exception {
        // Twelve inputs are enough to see the SPS, PPS and IDR at the start, plus several more
        // units.
        waitFor(() -> decoderInput.size() >= 12);
        assertEquals(Boolean.TRUE, streamer.bStreamingEstablished);
        assertEquals(VideoEncoding.H264, streamer.videoEncoding);
        assertEquals(160, streamer.width);
        assertEquals(120, streamer.height);
        assertTrue(decoderInput.size() >= 12);
        // Byte 4 follows the 4-byte start code, and its low five bits give the NAL unit type: 7
        // for SPS, 8 for PPS, 5 for IDR.
        assertEquals(7, decoderInput.get(0)[4] & 0x1f);
        assertEquals(8, decoderInput.get(1)[4] & 0x1f);
        assertEquals(5, decoderInput.get(2)[4] & 0x1f);
        Set<String> clipUnits = new HashSet<String>();
        byte[] clip = Files.readAllBytes(Paths.get("stubs/camera/clip.h264"));
        // This splits the raw clip on 00 00 01 start codes. A match, or reaching the end, closes
        // the unit that began at start. For example, 00 00 00 01 67 … matches at i = 1, adds
        // nothing because start is -1, and sets start to 4.
        for (int i = 0, start = -1; i <= clip.length; i++)
            if (i == clip.length || i + 2 < clip.length && clip[i] == 0 && clip[i + 1] == 0 && clip[i + 2] == 1) {
                int end = i;
                // Trailing zeros are trimmed, so the extra leading zero of a following 4-byte
                // start code is not counted in the unit before it.
                while (start >= 0 && end > start && clip[end - 1] == 0)
                    end--;
                if (start >= 0)
                    clipUnits.add(Arrays.toString(Arrays.copyOfRange(clip, start, end)));
                // The index jumps past the 3-byte start code, and the next unit begins there. At i
                // == clip.length this pushes i beyond the loop bound, so the scan ends.
                start = i += 3;
            }
        for (byte[] unit : decoderInput) {
            // Every input must be a 4-byte start code followed by a unit found verbatim in the
            // clip. Fragments or merged units fail this check.
            assertEquals("[0, 0, 0, 1]", Arrays.toString(Arrays.copyOf(unit, 4)));
            assertTrue(clipUnits.contains(Arrays.toString(Arrays.copyOfRange(unit, 4, unit.length))));
        }
    }

    @Test
    public void h264OverTcpReachesTheDecoderAsWholeUnits() throws Exception {
        assertWholeUnits(start("RTSP", "secret"));
        // The camera's sender report got a receiver report with an SDES packet.
        byte[] rtcp = camera.lastRtcp(1);
        // The first two bytes, 0x81 0xC9, mean version 2 with one report block and packet type
        // 201, the layout RtcpPacketTest pins down.
        assertEquals(0x81C9, ((rtcp[0] & 0xff) << 8) | (rtcp[1] & 0xff));
        // The receiver report takes 32 bytes, so byte 32 starts the next packet and byte 33 holds
        // its type, 0xCA (202).
        assertEquals(0xCA, rtcp[33] & 0xff);
    }

    @Test
    public void h264OverUdpReachesTheDecoderAsWholeUnits() throws Exception {
        assertWholeUnits(start("UDP", "secret"));
    }

    @Test
    public void wrongPasswordEndsInTheLoginMessage() throws Exception {
        RtspStreamer streamer = start("TCP", "wrong");
        // A 401 reply surfaces only as this text in the status view, so the test waits on the text
        // itself.
        waitFor(() -> "Unauthorized. Please check the user name and password.".equals(statusText(status)));
        assertEquals("Unauthorized. Please check the user name and password.", statusText(status));
        assertEquals(Boolean.FALSE, streamer.bStreamingEstablished);
        assertEquals(401, streamer.iStatus);
    }

    /**
     * Searches depth first and returns the text of the first TextView found, or null when the tree
     * has none.
     */
    static String statusText(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = statusText(((ViewGroup) view).getChildAt(i));
                if (text != null)
                    return text;
            }
        return null;
    }

    @Test
    public void stoppingTheStreamEndsItsThreads() throws Exception {
        // This snapshot lets the test tell which threads appeared after the stream started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start("TCP", "secret");
        waitFor(() -> !decoderInput.isEmpty());
        assertEquals(Boolean.TRUE, streamer.bStreamingEstablished);
        List<Thread> started = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // Only new threads with frames from this package are kept, which drops runner and JVM
        // threads started in the meantime.
        started.removeIf(thread -> !Arrays.toString(thread.getStackTrace()).contains("net.solrovan.android"));
        assertTrue(started.size() >= 4); // streamer, watchdog, receiver, reader, decoder
        stop.value = true;
        // Every kept thread must end once the flag is set. The camera must also have received a
        // TEARDOWN request.
        waitFor(() -> started.stream().noneMatch(Thread::isAlive));
        assertTrue(started.stream().noneMatch(Thread::isAlive));
        assertFalse(streamer.running);
        assertTrue(camera.rtspRequests().stream().anyMatch(request -> request.startsWith("TEARDOWN")));
    }
}
