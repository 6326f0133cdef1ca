/*
 * Runs one WS-Discovery session: it opens a UDP socket, starts a DiscoveryProbeRunnable that sends
 * probes on the same socket, and reads replies until stopFlag is set, 5 s pass, or a receive times
 * out. Each reply is parsed with Simple XML into EnvelopeProbeMatches, and a match whose Types
 * names a network video transmitter goes to the listener once per XAddrs. The listener's onStatus
 * is called last, with a single status line.
 */
package net.solrovan.android.ONVIF;

import android.os.Build;

import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;

import net.solrovan.android.R;
import net.solrovan.android.utility;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

class DiscoveryReceiverThread extends Thread {
    final DeviceDiscovery discovery;

    DiscoveryReceiverThread(DeviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        // keep track of all the errors to prevent the same errors to occur for multiple times
        ArrayList<String> errorCollection = new ArrayList<>();
        // The finished message is the default status and stays when devices were found and no
        // receive error occurred.
        String status = discovery.activity.getString(R.string.discovery_finished);
        // Discovery runs only on WiFi, or on an emulator whose Build.PRODUCT contains "sdk".
        if (utility.isWifiConnected(discovery.activity) || Build.PRODUCT.contains("sdk"))
            try {

                // Start WS-Discovery

                DatagramSocket socket = new DatagramSocket();
                // Each receive blocks for at most 4000 ms, so a receive that starts at 4900 ms and
                // gets nothing times out near 8900 ms, and the session can outlast the 5000 ms
                // window.
                socket.setSoTimeout(4000);
                socket.setReuseAddress(true);
                // Replies longer than 8192 bytes are truncated to fit. The buffer is reused for
                // every packet, and each reply is copied into a String before the next receive
                // overwrites it.
                byte[] buffer = new byte[8192];
                DatagramPacket packetReceive;
                long dStart = new Date().getTime();
                ProbeMatch pm;
                long iDiscoveryTimeout = 5000;

                // Start the new thread for sending probes continuously
                new Thread(new DiscoveryProbeRunnable(this, dStart, socket)).start();

                ArrayList<ProbeMatch> listProbeMatch = new ArrayList<>();
                while (!discovery.stopFlag.value && ((new Date().getTime() - dStart) < iDiscoveryTimeout)) {
                    try {
                        packetReceive = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packetReceive);
                        // Only getLength() bytes are used, so leftover bytes from a longer earlier
                        // packet are left out.
                        String response = new String(packetReceive.getData(), 0, packetReceive.getLength());
                        try {
                            // Parse and read the response
                            InputNode in = NodeBuilder.read(new StringReader(response));
                            Persister p = new Persister();
                            EnvelopeProbeMatches epm = p.read(EnvelopeProbeMatches.class, in);
                            if (epm.BodyProbeMatches.ProbeMatches.listProbeMatches.size() > 0) {
                                for (ProbeMatch pmTemp : epm.BodyProbeMatches.ProbeMatches.listProbeMatches) {
                                    pm = pmTemp;
                                    // The match is case-insensitive and by substring, so any Types
                                    // list that names NetworkVideoTransmitter qualifies; matches
                                    // with null Types are ignored.
                                    if (pm.Types != null && pm.Types.trim().toLowerCase().contains("networkvideotransmitter")) {
                                        // containsDevice compares XAddrs exactly, so a device that
                                        // answers several probes is reported once.
                                        if (!discovery.containsDevice(listProbeMatch, pm)) // Don't add twice!
                                        {
                                            listProbeMatch.add(pm);
                                            discovery.listener.onDeviceFound(pm);// so we don't wait until all devices are discovered
                                        } else
                                            utility.noOp();
                                    }
                                }
                            }
                        } catch (Exception ex) {

                            // Each of the two known failure kinds is toasted and reported once per
                            // session through errorCollection; any other parse failure is reported
                            // every time.
                            if (response.contains("UnknownAction")) {
                                if (errorCollection.contains("A discovered device does not understand the request"))
                                    utility.noOp(); // do nothing
                                else {
                                    errorCollection.add("A discovered device does not understand the request");
                                    utility.showToast(discovery.activity, "A discovered device does not understand the request");
                                    utility.reportError(discovery.activity, "Parse ONVIF search result error:  a device does not understand the discovery probe. Response: " + response);


                                }
                            } else if (response.contains("MatchingRuleNotSupported")
                                    || response.contains("ActionNotSupported")
                                    || response.toLowerCase().contains(":fault")) {
                                if (errorCollection.contains("A discovered device does not support the request"))
                                    utility.noOp(); // do nothing
                                else {
                                    errorCollection.add("A discovered device does not support the request");
                                    utility.showToast(discovery.activity, "A discovered device does not support the request");
                                    utility.reportError(discovery.activity, "Handled ONVIF search result parsing error:  a device does not support the discovery probe. Response: " + response);
                                }
                            } else {
                                utility.reportError(discovery.activity, "Parse ONVIF search result error: " + ex.getMessage() + "  Response: " + response);
                            }
                        }
                    } catch (SocketTimeoutException ex1) {
                        // timeout exception.
                        break;
                    } catch (Exception ex) {
                        // Any other receive error ends the loop with a failure status.
                        utility.reportError(discovery.activity, "Error in receiving UDP packets: " + ex.getMessage());
                        status = "Device discovery failed. Error: " + ex.getMessage();
                        break;
                    }
                }
                // Stop WS-Discovery
                socket.disconnect();
                // Once the socket is closed, a send in the probe thread throws SocketException,
                // which that thread ignores.
                socket.close();
                if (listProbeMatch.size() == 0)
                    status = "No ONVIF devices have been discovered.";
                else
                    utility.noOp();
            } catch (
                    Exception ex) {
                // Failures outside the receive loop, such as creating or configuring the socket,
                // end up here.
                status = "ONVIF device discovery error: " + ex.getMessage();
                utility.reportError(discovery.activity,
                        "DiscoverActivity: search ONVIF device error:" + ex.getMessage());
            }
        else
            status = "Device discovery is available only for WiFi connection.";

        // onStatus comes after every onDeviceFound call and is called once.
        discovery.listener.onStatus(status);
        // The thread was built without a Runnable, so super.run() does nothing.
        super.run();
    }
}
