/*
 * End-to-end tests of the live player screen against the camera that PlayerFixture runs. They
 * cover ONVIF H.264 with a switch to JPEG, plain RTSP and MJPEG devices, unreachable hosts, the
 * menu actions and snapshot, and recording to MP4. Each test stores a device, opens
 * PlayVideoActivity with its uid, and polls through waitFor, because streams are read on worker
 * threads that post results to the main looper. The static helpers read what the screen shows,
 * namely the format label, the status panel and whether a picture is present. They also list the
 * files saved under the public Onvifer folders.
 */
package net.solrovan.onvifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.media.AddAudioEncoderConfigurationResponse;
import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayVideoActivityTest extends PlayerFixture {

    /**
     * Returns the format label, for example "H.264" or "JPEG". It stays empty for a stream that
     * failed.
     */
    static String label(PlayVideoActivity a) {
        return ((TextView) a.findViewById(R.id.textViewEncoderType)).getText().toString();
    }

    /**
     * The status panel is the first child of progressStatus, and its second child holds the
     * message. The method returns empty text while no panel exists yet.
     */
    static String status(PlayVideoActivity a) {
        ViewGroup panel = (ViewGroup) a.progressStatus.getChildAt(0);
        return panel == null ? "" : ((TextView) panel.getChildAt(1)).getText().toString();
    }

    /**
     * True once any drawable has been set on the picture view, meaning at least one frame was
     * shown.
     */
    static boolean picture(PlayVideoActivity a) {
        return ((ImageView) a.findViewById(R.id.imageView)).getDrawable() != null;
    }

    @Test
    public void watchOnvifInH264ThenSwitchToJpeg() throws Exception {
        String uid = addOnvif(cam.address());
        ListDevice list = DeviceLookup.loadDeviceList(app);
        list.listDevices.get(0).transportProtocol = TransportProtocol.HTTP;   // the forms' default: RTSP tunnelled in HTTP
        DeviceLookup.saveDeviceList(app, list);
        PlayVideoActivity a = play(uid);
        // h264Decodable is a Boolean that stays null until decoding has been tried, so TRUE.equals
        // treats that state as not yet.
        waitFor("H.264 frames decoded", () -> a.mediaStreamer != null && Boolean.TRUE.equals(a.mediaStreamer.h264Decodable));
        waitFor("H.264 label", () -> "H.264".equals(label(a)));
        assertEquals("", ((TextView) a.findViewById(R.id.textViewWarning)).getText().toString());   // shown once the frames decode
        assertTrue(a.mediaStreamer.hasAudio);
        // The HTTP tunnel shows up as a GET and a POST on the profile path, followed by PLAY on
        // the RTSP URL.
        assertTrue(cam.rtspRequests().toString(), cam.rtspRequests().containsAll(List.of("GET /profile_h264", "POST /profile_h264", "PLAY " + cam.rtspUrl("profile_h264"))));

        assertTrue(a.optionsMenu.findItem(R.id.itemSwitchToJPEG).isVisible());
        // Switching formats closes this screen and starts a fresh one for the same device, whose
        // uid is passed in "param".
        a.optionsMenu.performIdentifierAction(R.id.itemSwitchToJPEG, 0);
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(uid, next.getStringExtra("param"));

        // The new screen is started through the fixture, so it is torn down after the test as
        // well.
        PlayVideoActivity b = start(PlayVideoActivity.class, next);
        waitFor("JPEG picture", () -> picture(b) && "JPEG".equals(label(b)));
        // The fresh screen picked the device's JPEG profile token instead of the H.264 one.
        assertEquals("profile_jpeg", b.mediaProfile.getToken());
        assertTrue(b.optionsMenu.findItem(R.id.itemSwitchToH264).isVisible());
    }

    @Test
    public void watchGenericRtspAndMjpeg() throws Exception {
        // Plain RTSP and MJPEG devices are stored with the direct stream URL as their address.
        // save returns the uid given here.
        PlayVideoActivity rtsp = play(save(device(DeviceInfo.DeviceType.RTSP, cam.rtspUrl("profile_h264"), "rtsp1")));
        waitFor("RTSP H.264 decoded", () -> rtsp.mediaStreamer != null && Boolean.TRUE.equals(rtsp.mediaStreamer.h264Decodable));
        waitFor("H.264 label", () -> "H.264".equals(label(rtsp)));

        PlayVideoActivity mjpeg = play(save(device(DeviceInfo.DeviceType.MJPEG, cam.mjpegUrl(), "mjpeg1")));
        waitFor("MJPEG picture", () -> picture(mjpeg));
        assertEquals("JPEG", label(mjpeg));
        // MJPEG frames arrive through videoSource, so no media streamer is created.
        assertNull(mjpeg.mediaStreamer);
        mjpeg.optionsMenu.performIdentifierAction(R.id.itemVideoInformation, 0);
        Bitmap frame = mjpeg.videoSource.grabFrame();
        // The information toast must report the size of the frame that is currently grabbed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Resolution: " + frame.getWidth() + "x" + frame.getHeight()));
    }

    @Test
    public void unreachableCameraShowsTheMessage() throws Exception {
        int port;
        // Binding port 0 picks a free port, which is released at once, so the device points at a
        // port that was just unused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        PlayVideoActivity a = play(save(device(DeviceInfo.DeviceType.ONVIF, "127.0.0.1:" + port, "gone")));
        waitFor("message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(
                "Unable to obtain streaming information from this device."));
        // A device that cannot be reached keeps its screen open with the message, without
        // finishing it.
        assertFalse(a.isFinishing());
        assertNull(a.mediaStreamer);

        PlayVideoActivity rtsp = play(save(device(DeviceInfo.DeviceType.RTSP, "rtsp://127.0.0.1:" + port + "/live", "gone2")));
        String message = "Unable to connect to 127.0.0.1 at port: " + port;
        waitFor("RTSP message", () -> message.equals(status(rtsp)));
        Thread.sleep(1000);   // the connection's closing lines and the stream information follow within a second
        // waitFor idles the looper before it checks, so any late status update has run by now and
        // the failure message must still be the one shown.
        waitFor("RTSP message stays", () -> message.equals(status(rtsp)));
        assertEquals("", label(rtsp));   // a stream that failed has no format
    }

    /**
     * Returns null both when the file cannot be read and when its bytes do not decode yet, which
     * lets a caller wait until a file is fully written.
     */
    static Bitmap picture(File f) {
        try {
            byte[] b = Files.readAllBytes(f.toPath());
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Lists the files with the given ending in the Onvifer folder under a public storage folder.
     * The folder is missing until something is saved, and listFiles then returns null, so an empty
     * array is returned instead.
     */
    static File[] saved(String folder, String ext) {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(folder), "Onvifer").listFiles((d, n) -> n.endsWith(ext));
        return files == null ? new File[0] : files;
    }

    @Test
    public void menuItemsAndSnapshot() throws Exception {
        String uid = addOnvif(cam.address());
        PlayVideoActivity a = play(uid);
        waitFor("H.264 stream with audio", () -> "H.264".equals(label(a)) && a.mediaStreamer.hasAudio);
        Menu m = a.optionsMenu;

        // The first press pauses, so playFlag is set and the item then offers Play. A second press
        // restores Pause.
        m.performIdentifierAction(R.id.itemPlayPause, 0);
        assertTrue(a.playFlag.value);
        assertEquals("Play", m.findItem(R.id.itemPlayPause).getTitle());
        m.performIdentifierAction(R.id.itemPlayPause, 0);
        assertEquals("Pause", m.findItem(R.id.itemPlayPause).getTitle());

        assertTrue(m.findItem(R.id.itemAudio).isVisible());
        m.performIdentifierAction(R.id.itemAudio, 0);
        assertTrue(a.muteFlag.value);
        assertEquals("Unmute", m.findItem(R.id.itemAudio).getTitle());

        m.performIdentifierAction(R.id.itemStretch, 0);
        assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) a.findViewById(R.id.imageView)).getScaleType());
        // The stretch mode is stored in the "preferences" file as the scale type's ordinal. The
        // default of -1 would show that nothing was stored.
        assertEquals(ImageView.ScaleType.FIT_CENTER.ordinal(), utility.getPreferenceInt(a, "preferences", "StretchMode", -1));

        m.performIdentifierAction(R.id.itemOrientationLandscape, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        m.performIdentifierAction(R.id.itemHideControlOverlay, 0);
        assertTrue(utility.getPreferenceBoolean(a, "Settings", "HideControlOverlay", false));
        // The chosen orientation is kept on the stored device entry, not only on the screen.
        assertEquals(DeviceInfo.Orientation.LANDSCAPE, DeviceLookup.findDevice(DeviceLookup.loadDeviceList(app), uid).orientation);

        m.performIdentifierAction(R.id.itemSnapshot, 0);
        // The snapshot is written in the background, so the test waits for exactly one JPEG. Its
        // name starts with the device name, "Cam " plus the device type.
        waitFor("snapshot saved", () -> saved(Environment.DIRECTORY_PICTURES, ".jpg").length == 1);
        File jpg = saved(Environment.DIRECTORY_PICTURES, ".jpg")[0];
        assertTrue(jpg.getName().startsWith("Cam ONVIF "));
        waitFor("snapshot written", () -> picture(jpg) != null);
        // A width of 160 matches the 160x120 stream reported below.
        assertEquals(160, picture(jpg).getWidth());

        m.performIdentifierAction(R.id.itemVideoInformation, 0);
        String info = ShadowToast.getTextOfLatestToast();
        assertTrue(info, info.contains("Resolution: 160x120") && info.contains("Encoding: H264")
                && info.contains("Snapshot HTTP port: " + cam.httpPort()) && info.contains("RTSP port: " + cam.rtspPort()));

        m.performIdentifierAction(R.id.itemEmailLog, 0);
        // Emailing the log opens the system chooser instead of a fixed mail app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }

    // A temp file that can't be made switches the recording off again, and the button is Record again.
    @Test
    public void recordingWithoutItsTempFilesEnds() throws Exception {
        PlayVideoActivity a = play(addOnvif(cam.address()));
        ImageButton record = (ImageButton) a.findViewById(R.id.buttonRecord);
        waitFor("record button", () -> record.getVisibility() == View.VISIBLE && "H.264".equals(label(a)));
        // A directory created at the video chunk's path blocks the temp file that recording needs
        // to create there.
        assertTrue(new File(a.getDir("Temp", 0), a.mediaStreamer.videoChunkName).mkdir());
        record.performClick();
        waitFor("recording off", () -> !a.recordFlag.value && !a.recordingStarted);
        assertEquals("Record", record.getContentDescription());
        // The failed recording leaves no MP4 behind in the movies folder.
        assertEquals(0, saved(Environment.DIRECTORY_MOVIES, ".mp4").length);
    }

    @Test
    public void recordTheH264StreamAndPlayTheClip() throws Exception {
        // The profile gets the camera's AAC encoder, as the profile editor would give it; the host's AAC decoder passes the units on.
        DeviceLookup.sendSoapRequest(AddAudioEncoderConfigurationResponse.class, "http://www.onvif.org/ver10/media/wsdl", "AddAudioEncoderConfiguration",
                "http://" + cam.address() + "/onvif/media_service", "admin", "secret", new SoapParam[]{new SoapParam("profile_h264", "ProfileToken"),
                        new SoapParam("aec_aac", "ConfigurationToken")}, new Date(), app, new StringBuilder());
        // The host gets a pass-through AAC decoder, so audio units reach AudioTrack and can be
        // counted.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        AtomicInteger sound = new AtomicInteger();
        // The listener adds up the PCM lengths written to any AudioTrack, which shows whether
        // sound reaches the speaker.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> sound.addAndGet(pcm.length));
        PlayVideoActivity a = play(addOnvif(cam.address()));
        ImageButton record = (ImageButton) a.findViewById(R.id.buttonRecord);
        waitFor("record button", () -> record.getVisibility() == View.VISIBLE && "H.264".equals(label(a)));
        waitFor("sound to the speaker", () -> sound.get() > 0);
        a.optionsMenu.performIdentifierAction(R.id.itemAudio, 0);
        // The short pause lets audio that is already in flight drain before the count is taken.
        // The assertion after recording then shows that muting stopped all further sound.
        Thread.sleep(200);
        int muted = sound.get();
        record.performClick();
        // Recording continues until more than 25 video chunks exist, about 2.5 s at 10 frames a
        // second.
        waitFor("recording", () -> a.recordingStreamer != null && a.recordingStreamer.videoChunkCount > 25);
        record.performClick();
        waitFor("MP4 saved", () -> saved(Environment.DIRECTORY_MOVIES, ".mp4").length == 1 && !a.recordingStarted);
        assertEquals("muted", muted, sound.get());
        File mp4 = saved(Environment.DIRECTORY_MOVIES, ".mp4")[0];
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp4.toString()));
        // The output check needs ffprobe on the PATH. It prints one CSV line per stream.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height,duration",
                "-of", "csv=p=0", mp4.getPath()).redirectErrorStream(true).start();
        // The \A delimiter makes next() return the whole output at once.
        String probe = new Scanner(p.getInputStream()).useDelimiter("\\A").next().trim();
        String[] streams = probe.split("\\s+");   // h264,160,120,<s> and aac,<s>, each about the recorded length (10 frames a second)
        assertTrue(probe, p.waitFor() == 0 && streams.length == 2 && streams[0].startsWith("h264,160,120,") && streams[1].startsWith("aac,"));
        for (String s : streams)
            assertEquals(probe, a.recordingStreamer.videoChunkCount / 10.0, Double.parseDouble(s.substring(s.lastIndexOf(',') + 1)), 0.5);

        // The scan callback is called directly, as the scanner would call it, and it starts the
        // file player with the MP4's path in "file_path".
        new MediaScanCallback(a, mp4, a.recordingStreamer).onScanCompleted(mp4.getPath(), null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(mp4.getPath(), open.getStringExtra("file_path"));
        PlayVideoFileActivity player = start(PlayVideoFileActivity.class, open);
        assertEquals(mp4.getPath(), shadowOf(player.videoView).getVideoURIString());
    }

    @Test
    public void recordingWithMoreThanTwoParameterSetsLeavesNoTempFiles() throws Exception {
        // Set before the screen starts, so the stream description the player reads already carries
        // the extra parameter set.
        cam.moreParameterSets = ",aM48gA==";   // a second PPS
        PlayVideoActivity a = play(addOnvif(cam.address()));
        ImageButton record = (ImageButton) a.findViewById(R.id.buttonRecord);
        waitFor("record button", () -> record.getVisibility() == View.VISIBLE && "H.264".equals(label(a)));
        record.performClick();
        waitFor("recording", () -> a.recordingStreamer != null && a.recordingStreamer.videoChunkCount > 25);
        record.performClick();
        waitFor("recording finished", () -> !a.recordingStarted);
        // Finishing the recording must remove every file it left in Temp.
        assertEquals(List.of(), List.of(a.getDir("Temp", 0).list()));
        assertEquals("Record", record.getContentDescription());
    }
}
