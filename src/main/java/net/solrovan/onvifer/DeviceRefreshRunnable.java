package net.solrovan.onvifer;

import net.solrovan.android.utility;

/**
 * Runs while the screen is resumed and keeps the control overlay (action bar and system bars) in
 * step with overlayHideTime: shown until the time, then hidden when the user chose "Hide control
 * overlay".
 */
class DeviceRefreshRunnable implements Runnable {
    final PlayVideoActivity a;

    DeviceRefreshRunnable(PlayVideoActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        // onResume hides the bars when it starts this.
        boolean shown = false;
        try {
            while (!a.pauseFlag.value && !a.isFinishing()) {
                long hideTime = a.overlayHideTime;
                if (hideTime != Long.MAX_VALUE) {
                    if (System.currentTimeMillis() < hideTime) {
                        if (!shown) {
                            shown = true;
                            a.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    a.showSystemUi();
                                }
                            });
                        }
                    } else if (shown && utility.getPreferenceBoolean(a, "Settings", "HideControlOverlay", false)) {
                        shown = false;
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                a.hideSystemUi();
                            }
                        });
                    }
                }
                Thread.sleep(250);
            }
        } catch (InterruptedException ex) {
        }
    }
}
