/*
 * Connects to the stream URL, sending Basic credentials up front and retrying once with Digest
 * when the server answers 401 with a Digest challenge. It then splits the multipart body into JPEG
 * parts and decodes each part into a Bitmap. readStream runs read on a new thread; read loops over
 * readPart, which pulls bytes through readLine and read. Every byte taken through read, and every
 * length-prefixed part, is added to total, which goes out with each callback. The shared stop flag
 * is checked between frames, and once set it silences error reports.
 */
package net.solrovan.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads an MJPEG stream (multipart/x-mixed-replace over HTTP) on its own thread and hands each
 * decoded frame to the callback. Any failure is reported once through the callback, then the
 * reading ends.
 */
public class MjpegClient {
    final String url, user, password;
    final BooleanFlag stop;
    final MjpegFrameCallback callback;
    /**
     * Bytes consumed so far: grown one at a time in read and by whole part lengths in readPart.
     */
    long total;

    public MjpegClient(String url, String user, String password, BooleanFlag stop, MjpegFrameCallback callback) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.stop = stop;
        this.callback = callback;
    }

    public static void readStream(Activity activity, String url, String user, String password, BooleanFlag stop, MjpegFrameCallback callback) {
        // A flag that is already set means no thread is started at all.
        if (stop.value)
            return;
        final MjpegClient client = new MjpegClient(url, user, password, stop, callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.read();
            }
        }).start();
    }

    public void read() {
        HttpURLConnection connection = null;
        try {
            boolean hasUser = user != null && !user.isEmpty();
            // Basic credentials are Base64 of user:password. Without a user, no Authorization
            // header is set, and the Digest retry below is skipped.
            connection = connect(hasUser ? "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP) : null);
            int status = connection.getResponseCode();
            String challenge = connection.getHeaderField("WWW-Authenticate");
            // Digest needs the server's challenge, so it costs a second connection. The scheme
            // check ignores case and surrounding spaces.
            if (status == 401 && hasUser && challenge != null && challenge.trim().toLowerCase().startsWith("digest")) {
                connection.disconnect();
                URL u = new URL(url);
                String header = utility.getDigestAuthorization(user, password, challenge, 1, u.getFile(), "GET");
                // Only the text after the first colon of the built header is sent as the
                // Authorization value.
                connection = connect(header.substring(header.indexOf(':') + 1).trim());
                status = connection.getResponseCode();
            }
            if (status != 200) {
                // Like the exception below: once stopped (e.g. the form gave up), no "Trying again".
                if (!stop.value)
                    callback.onFrame(null, "HTTP status " + status + " " + connection.getResponseMessage(), total);
                return;
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            // The flag is read once per frame, so a stop takes effect only after the current part
            // is read or a read times out.
            while (!stop.value) {
                byte[] jpeg = readPart(in);
                Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                // decodeByteArray gives null for bytes that are not a decodable image, and that
                // ends the stream with an error.
                if (bmp == null) {
                    callback.onFrame(null, "Unable to decode a JPEG frame", total);
                    return;
                }
                callback.onFrame(bmp, null, total);
            }
        } catch (Exception ex) {
            if (!stop.value)
                callback.onFrame(null, ex.getMessage(), total);
        } finally {
            // Runs on every exit, including the early returns and exceptions.
            if (connection != null)
                connection.disconnect();
        }
    }

    HttpURLConnection connect(String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A read that stalls for 10 s throws, and the exception is reported unless stop was
        // already set.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (authorization != null)
            connection.setRequestProperty("Authorization", authorization);
        return connection;
    }

    /**
     * Skips the boundary, reads the part headers, then the JPEG: Content-Length bytes, or from
     * FF D8 up to FF D9 when the part has no length.
     */
    byte[] readPart(InputStream in) throws IOException {
        int contentLength = -1;
        boolean inHeaders = false;
        while (true) {
            String line = readLine(in);
            // Empty lines before the first non-empty one, such as the line break after the
            // previous part, are skipped. The boundary line counts as a header line, and the first
            // empty line after it ends the headers.
            if (line.isEmpty()) {
                if (inHeaders)
                    break;
                continue;
            }
            inHeaders = true;
            if (line.toLowerCase().startsWith("content-length:"))
                contentLength = Integer.parseInt(line.substring(15).trim());
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        if (contentLength >= 0) {
            byte[] buffer = new byte[contentLength];
            int offset = 0;
            // Loops because read may return fewer bytes than asked for.
            while (offset < contentLength) {
                int count = in.read(buffer, offset, contentLength - offset);
                if (count < 0)
                    throw new IOException("The MJPEG stream has ended.");
                offset += count;
            }
            // The bulk read bypasses read, so the length is added here to keep total accurate.
            total += contentLength;
            return buffer;
        }
        int previous = 0, b;
        boolean started = false;
        while ((b = read(in)) >= 0) {
            // Bytes before the FF D8 start marker are dropped. The FF is written here because it
            // was seen one step earlier, before started was true; for input 00 FF D8 FF D9, the
            // output is FF D8 FF D9.
            if (!started && previous == 0xFF && b == 0xD8) {
                started = true;
                jpeg.write(0xFF);
            }
            if (started)
                jpeg.write(b);
            // The first FF D9 after the start ends the part. The bytes after it stay in the stream
            // for the next header scan.
            if (started && previous == 0xFF && b == 0xD9)
                return jpeg.toByteArray();
            previous = b;
        }
        throw new IOException("The MJPEG stream has ended.");
    }

    String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        // A line feed ends a line and carriage returns are dropped, so both CRLF and LF endings
        // work. Each byte maps to one char.
        while ((b = read(in)) != '\n') {
            if (b < 0)
                throw new IOException("The MJPEG stream has ended.");
            if (b != '\r')
                line.append((char) b);
        }
        return line.toString();
    }

    int read(InputStream in) throws IOException {
        int b = in.read();
        // End of stream (-1) is not counted.
        if (b >= 0)
            total++;
        return b;
    }
}
