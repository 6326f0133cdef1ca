/*
 * Pairs with a waiting thread through lock and done. After selecting the spinner item, it sets
 * done under the lock and notifies, so a waiter that checks done cannot miss the wakeup.
 */
package net.solrovan.onvifer;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.ONVIF.ver10.schema.TransportProtocol;

/**
 * Runs on the UI thread: selects a transport protocol in the RTSP form's spinner, then wakes the
 * thread that waits for it.
 */
class TransportProtocolUiRunnable implements Runnable {
    final NewRTSPActivity activity;
    final TransportProtocol tp;
    final Object lock;
    final BooleanFlag done;

    TransportProtocolUiRunnable(NewRTSPActivity activity, TransportProtocol tp, Object lock, BooleanFlag done) {
        this.activity = activity;
        this.tp = tp;
        this.lock = lock;
        this.done = done;
    }

    @Override
    public void run() {
        // The item is found by the protocol's string form, and false selects it without animation.
        activity.transportProtocolSpinner.setSelection(activity.transportProtocolAdapter.getPosition(tp.toString()), false);
        synchronized (lock) {
            done.value = true;
            lock.notifyAll();
        }
    }
}
