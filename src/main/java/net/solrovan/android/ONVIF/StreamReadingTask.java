/*
 * Reads socket data into the shared StreamBuffer until the session stops, its number is superseded
 * or the socket closes. Each read stamps lLastDataTime, and every tenth read refreshes the bitrate
 * estimate. Idle periods under 10 seconds are waited out; longer ones reconnect if more than 10000
 * bytes had arrived, otherwise they end the session.
 */
package net.solrovan.android.ONVIF;

import android.os.SystemClock;

import java.io.InputStream;
import java.net.Socket;

import net.solrovan.android.StreamBuffer;
import net.solrovan.android.utility;

class StreamReadingTask implements Runnable
{
    final DataReceivingTask receiver;
    final int sequence;
    final Socket socket;
    final StreamBuffer buffer;
    final InputStream input;

    StreamReadingTask(DataReceivingTask receiver, int sequence, Socket socket, StreamBuffer buffer, InputStream input)
    {
        this.receiver = receiver;
        this.sequence = sequence;
        this.socket = socket;
        this.buffer = buffer;
        this.input = input;
    }

    @Override
    public void run()
    {
        int i = 0, readCount;
        long lngActualLength = 0;
        long start = System.currentTimeMillis();
        try
        {
            while (!receiver.session.bStop && sequence == receiver.session.iSessionCount && !socket.isClosed())
            {
                readCount = buffer.readFrom(input);

                if (readCount == -1 || readCount == 0)
                { //Timed out
                    // A read result of -1 or 0 counts as a timeout. It is tolerated while the last
                    // data, TCP or UDP, is under 10 seconds old.
                    if (SystemClock.elapsedRealtime() - receiver.session.lLastDataTime < 10000)
                    {
                        Thread.sleep(100);
                        continue;
                    }
                    if (lngActualLength > 10000)
                    {
                        receiver.session.showStatus("Timed out, reconnecting...");
                        receiver.session.reconnect();
                    } else
                    {
                        receiver.session.timeoutFlag.value = true;
                        receiver.session.showStatus("Timed out. Stopping...");
                        // Bumping the counter makes this loop and the processing loop both see a
                        // stale session number and exit.
                        receiver.session.iSessionCount++; //end any other threads
                    }
                    break;
                }
                lngActualLength += readCount;
                receiver.session.lLastDataTime = SystemClock.elapsedRealtime();
                // Short reads back off 100 ms so the buffer can fill.
                if (readCount < 300)
                {
                    Thread.sleep(100);
                }
                i++;

                if (i % 10 == 0)
                {
                    long lngDuration = System.currentTimeMillis() - start;
                    // This converts bytes per millisecond to bits per second. For example,
                    // 1,250,000 bytes in 1000 ms gives 10,000,000 bps, which becomes 10 Mbps and
                    // then 10.3 after the 1.03 factor. A zero duration gives an infinite float
                    // rather than an exception.
                    receiver.session.fBitrateMbps = (float) lngActualLength * 8 * 1000 / lngDuration;
                    receiver.session.fBitrateMbps /= 1000000;
                    receiver.session.fBitrateMbps *= 1.03f;
                }
            }
            receiver.session.showStatus("Data retrieving session ended.");
        } catch (Exception e)
        {
            utility.logException(receiver.session.activity, "Exception in socket stream reading:", e);
            receiver.session.showStatus("Data retrieving session ended with error.");

        }
    }
}
