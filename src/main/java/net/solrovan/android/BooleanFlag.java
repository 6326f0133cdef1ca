/*
 * Holds one volatile boolean, so a change made on one thread is seen by the other threads.
 */
package net.solrovan.android;

/**
 * A flag shared between the UI thread and worker threads.
 */
public class BooleanFlag {
    public volatile boolean value;

    public BooleanFlag(boolean value) {
        this.value = value;
    }
}
