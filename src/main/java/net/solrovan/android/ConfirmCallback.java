/*
 * Declares one callback that takes whether the user confirmed the dialog.
 */
package net.solrovan.android;

/**
 * Receives the answer of an OK or Yes/No dialog.
 */
public interface ConfirmCallback {
    void execute(boolean isConfirmed);
}
