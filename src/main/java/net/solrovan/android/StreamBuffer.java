/*
 * Collects bytes from an RTSP socket in a growable array and splits them into whole units.
 * readFrom blocks in the stream read outside the lock, then appends under the lock and updates
 * bFrameReady; nextUnit, on the consumer thread, cuts the next unit off at start. Both share data,
 * start and end under this object's monitor, and unitLength drops stray bytes while it looks.
 */
package net.solrovan.android;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Bytes read from an RTSP connection, handed out as whole units: an interleaved packet
 * ('$', channel, 16-bit length, data), an RTSP reply with its body, or an HTTP reply header.
 * One thread reads into it, another takes the units.
 */
public class StreamBuffer {
    byte[] data;
    int start, end;
    /**
     * Scratch space for one read; only the reading thread uses it, so the blocking read needs no
     * lock.
     */
    final byte[] readBuffer = new byte[65536];
    /**
     * Read by the consumer without the lock; it stays set after a unit is taken and is cleared
     * only when nextUnit finds none.
     */
    public volatile boolean bFrameReady;

    public StreamBuffer(int capacity, Activity activity) {
        data = new byte[capacity];
    }

    /**
     * Reads what the stream has. Returns the count, 0 when the read timed out, -1 at the end.
     */
    public int readFrom(InputStream in) throws IOException {
        int count;
        try {
            count = in.read(readBuffer);
        } catch (SocketTimeoutException ex) {
            return 0;
        }
        if (count <= 0)
            return count;
        synchronized (this) {
            // Short of room at the tail: the unread bytes slide to the front first, and the array
            // grows only if that is not enough. With capacity 100, start 60 and end 90, a count of
            // 50 compacts to end 30, while a count of 80 grows the array to 200.
            if (end + count > data.length) {
                System.arraycopy(data, start, data, 0, end - start);
                end -= start;
                start = 0;
                if (end + count > data.length) {
                    byte[] bigger = new byte[Math.max(data.length * 2, end + count)];
                    System.arraycopy(data, 0, bigger, 0, end);
                    data = bigger;
                }
            }
            System.arraycopy(readBuffer, 0, data, end, count);
            end += count;
            // unitLength may drop leading stray bytes here, so start can move.
            bFrameReady = unitLength() > 0;
        }
        return count;
    }

    /**
     * Takes the next complete unit, or returns null (and clears bFrameReady) when there is none.
     */
    public synchronized byte[] nextUnit() {
        int length = unitLength();
        if (length <= 0) {
            bFrameReady = false;
            return null;
        }
        byte[] unit = new byte[length];
        System.arraycopy(data, start, unit, 0, length);
        start += length;
        // An emptied buffer restarts at the front, so later reads seldom need to compact.
        if (start == end)
            start = end = 0;
        return unit;
    }

    /**
     * Length of the complete unit at the start, 0 if it is not complete yet. Bytes that start no
     * unit are dropped.
     */
    int unitLength() {
        while (end - start > 0) {
            if (data[start] == '$') {
                if (end - start < 4)
                    return 0;
                // The length is big-endian in bytes 2 and 3, plus the four header bytes; bytes 24
                // 00 05 DC give 1504.
                int length = 4 + (((data[start + 2] & 0xff) << 8) | (data[start + 3] & 0xff));
                return end - start >= length ? length : 0;
            }
            if (startsWith("RTSP/1.0") || startsWith("HTTP/1.")) {
                int headerEnd = indexOf("\r\n\r\n");
                if (headerEnd < 0)
                    return 0;
                int length = headerEnd + 4 - start;
                // Only RTSP replies take a body by Content-Length (i + 16 skips the 16-character
                // key); an HTTP reply ends at its blank line. A value that is not a number throws
                // NumberFormatException.
                if (startsWith("RTSP/")) {
                    String header = new String(data, start, length, StandardCharsets.ISO_8859_1).toLowerCase();
                    int i = header.indexOf("\ncontent-length:");
                    if (i >= 0) {
                        int lineEnd = header.indexOf('\r', i + 1);
                        length += Integer.parseInt(header.substring(i + 16, lineEnd).trim());
                    }
                }
                return end - start >= length ? length : 0;
            }
            // A short tail that could still become a reply start, such as "RTS", waits for more
            // bytes instead of being dropped.
            if (end - start < 8) {
                String head = new String(data, start, end - start, StandardCharsets.ISO_8859_1);
                if ("RTSP/1.0".startsWith(head) || "HTTP/1.".startsWith(head))
                    return 0;
            }
            start++;
        }
        return 0;
    }

    boolean startsWith(String text) {
        if (end - start < text.length())
            return false;
        for (int i = 0; i < text.length(); i++)
            if (data[start + i] != text.charAt(i))
                return false;
        return true;
    }

    int indexOf(String text) {
        for (int i = start; i <= end - text.length(); i++) {
            int j = 0;
            while (j < text.length() && data[i + j] == text.charAt(j))
                j++;
            if (j == text.length())
                return i;
        }
        return -1;
    }
}
