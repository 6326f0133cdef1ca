/*
 * Receives datagrams on one RTP or RTCP socket until the session stops or the socket closes. Each
 * non-empty packet refreshes lLastDataTime, the same stamp the TCP reader's idle check reads. A
 * copy of its bytes goes, tagged with this socket's channel type, to processUdpData.
 */
package net.solrovan.android.ONVIF;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

import net.solrovan.android.utility;

class UdpReceivingTask implements Runnable
{
    final RtspStreamer session;
    final DatagramSocket socket;
    final RtpStreamType channel;

    UdpReceivingTask(RtspStreamer session, DatagramSocket socket, RtpStreamType channel)
    {
        this.session = session;
        this.socket = socket;
        this.channel = channel;
    }

    @Override
    public void run()
    {
        try
        {
            // Timeouts make receive return every 4 seconds, so the loop can recheck bStop and the
            // socket state.
            socket.setSoTimeout(4000); //4 seconds just for this port
            // 65536 bytes exceeds the largest possible UDP payload, so no datagram is truncated.
            byte[] bytes = new byte[65536];
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
            while (!session.bStop && !socket.isClosed())
            {
                try
                {
                    socket.receive(packet);
                    if (packet.getLength() > 0)
                    {
                        session.lLastDataTime = SystemClock.elapsedRealtime();
                        // The packet's buffer is reused by the next receive, so each payload is
                        // copied at its exact length before it is handed on.
                        byte[] byteData = new byte[packet.getLength()];
                        System.arraycopy(packet.getData(), 0, byteData, 0, packet.getLength());
                        session.processUdpData(channel, byteData);
                    } else
                    {
                        Thread.sleep(300);
                    }
                } catch (SocketTimeoutException ex)
                {
                    // No data yet; keep waiting
                }
            }
        } catch (Exception e)
        {
            utility.logException(session.activity, "Exception in receiveUDPData():", e);
        }
    }

}
