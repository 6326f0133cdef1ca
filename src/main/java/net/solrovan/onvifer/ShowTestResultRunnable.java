/*
 * Places the given text on the system clipboard as plain text labelled "RTSP test result",
 * replacing whatever clip was there.
 */
package net.solrovan.onvifer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Runs on the UI thread after a successful test in the RTSP form: copies the result text (ports
 * to forward) to the clipboard. The caller shows the text itself.
 */
class ShowTestResultRunnable implements Runnable {
    final NewRTSPActivity activity;
    final String text;

    ShowTestResultRunnable(NewRTSPActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // setPrimaryClip replaces the current clip. The label only describes the clip; the text,
        // copied as given, is what gets pasted.
        clipboard.setPrimaryClip(ClipData.newPlainText("RTSP test result", text));
    }
}
