/*
 * Receives each newly discovered device, then one final status string.
 */
package net.solrovan.android.ONVIF;

public interface DiscoveryCallback
{
    void onStatus(String sStatus);
    void onDeviceFound(ProbeMatch probeMatch);
}
