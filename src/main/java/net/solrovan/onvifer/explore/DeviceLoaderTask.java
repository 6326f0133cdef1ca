/*
 * Lets ExploreActivity run loadDeviceDetails on a worker thread; run adds no error handling of its
 * own.
 */
package net.solrovan.onvifer.explore;

/**
 * Worker-thread body of ExploreActivity: loads the device's properties.
 */
public class DeviceLoaderTask implements Runnable {
    ExploreActivity activity;

    public DeviceLoaderTask(ExploreActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.loadDeviceDetails();
    }
}
