package net.solrovan.android.ONVIF;

import android.app.Activity;

import java.util.ArrayList;

import net.solrovan.android.BooleanFlag;

/**
 * Setting stopFlag.value to true ends both the probe loop and the receive loop early. listener
 * gets each new device and then one final status.
 */
public class DeviceDiscovery
{
    DiscoveryCallback listener;
    Activity activity;
    BooleanFlag stopFlag;

    public DeviceDiscovery(Activity activity, BooleanFlag stopFlag, DiscoveryCallback listener)
    {
        this.activity = activity;
        this.stopFlag = stopFlag;
        this.listener = listener;
    }

    public void startDiscovery()
    {
        // Discovery runs off the caller's thread, so listener callbacks arrive on that thread too,
        // not the UI thread.
        new DiscoveryReceiverThread(this).start();
    }

    /**
     * Entries count as duplicates only by equal XAddrs strings. XAddrs of listed entries must not
     * be null.
     */
    final boolean containsDevice(ArrayList<ProbeMatch> listProbeMatch, ProbeMatch probeMatch)
    {
        // to avoid adding duplicated Probematches of the same device, we first
        // check if the address is already there
        boolean result =false;
        for (ProbeMatch listed : listProbeMatch)
            if (listed.XAddrs.equals(probeMatch.XAddrs))
            {
                result = true;
                break;
            }
        return result;
    }
}
