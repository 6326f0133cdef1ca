/*
 * Sends WS-Discovery probe datagrams from the receiver's socket every 500 ms until the shared
 * stopFlag is set or 5 s have passed since startTime, which is the same start time the receiver
 * uses for its own deadline. Each probe is the resource template with a fresh random UUID in place
 * of the placeholder.
 */
package net.solrovan.android.ONVIF;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;
import java.util.UUID;

import net.solrovan.android.utility;

class DiscoveryProbeRunnable implements Runnable {

    final DiscoveryReceiverThread receiver;
    final long startTime;
    final DatagramSocket socket;

    DiscoveryProbeRunnable(DiscoveryReceiverThread discoveryReceiverThread, long startTime, DatagramSocket socket) {
        this.receiver = discoveryReceiverThread;
        this.startTime = startTime;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            String template = utility.readResourceText("res/raw/ws_discovery_probe.xml");
            // The target address comes from the WS_DISCOVERY_ADDRESS preference, with the
            // multicast address as the fallback.
            InetAddress address = InetAddress.getByName(receiver.discovery.activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("WS_DISCOVERY_ADDRESS", "239.255.255.250"));// WS-Discovery multicast address
            if (address == null)
                utility.reportError(receiver.discovery.activity, "IetAddress.getByName() for multicast returns null");

            // With a 500 ms pause inside a 5000 ms window, about ten probes go out, at roughly 0,
            // 500, ... 4500 ms.
            while ((!receiver.discovery.stopFlag.value) && ((new Date().getTime() - startTime) < 5000)) {
                // Start broadcasting a probe
                String probe = template.replace("uuid_placeholder",UUID.randomUUID().toString());
                byte[] data = probe.getBytes();
                // 3702 is the WS-Discovery port.
                DatagramPacket packetSend = new DatagramPacket(data, data.length, address, 3702);// Discovery
                socket.send(packetSend);

                Thread.sleep(500);
            }
        } catch (SocketException ex) {
            utility.noOp();// The socket has been closed by the receiving thread
        } catch (Exception ex) {
            utility.reportException(receiver.discovery.activity, "Exception in sending discovery probes:", ex);
        }
    }
}
