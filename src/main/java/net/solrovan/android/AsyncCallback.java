/*
 * Declares one callback that takes a background task's result as an untyped Object.
 */
package net.solrovan.android;

/**
 * Receives the result of a background task on the UI thread.
 */
public interface AsyncCallback {
    void callback(Object result);
}
