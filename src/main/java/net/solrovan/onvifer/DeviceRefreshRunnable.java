/*
 * Runs a polling loop meant for a background thread: every 250 ms it reads overlayHideTime and,
 * only when the state changes, posts showSystemUi or hideSystemUi to the UI thread. A value of
 * Long.MAX_VALUE means there is no deadline, and nothing is changed. The loop ends when pauseFlag
 * is raised, the activity finishes or the thread is interrupted.
 */
package net.solrovan.onvifer;

import net.solrovan.android.utility;

/**
 * Runs while the screen is resumed and keeps the control overlay (action bar and system bars) in
 * step with overlayHideTime: shown until the time, then hidden when the user chose "Hide control
 * overlay".
 */
class DeviceRefreshRunnable implements Runnable {
    final PlayVideoActivity activity;

    DeviceRefreshRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // onResume hides the bars when it starts this.
        boolean shown = false;
        try {
            while (!activity.pauseFlag.value && !activity.isFinishing()) {
                // Read once per pass, so the comparison and the branch use the same value even if
                // another thread moves the deadline.
                long hideTime = activity.overlayHideTime;
                if (hideTime != Long.MAX_VALUE) {
                    if (System.currentTimeMillis() < hideTime) {
                        // The shown flag makes each post happen once per change of state; for
                        // example, a deadline 3 s ahead posts one show, then one hide about 12
                        // passes later.
                        if (!shown) {
                            shown = true;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showSystemUi();
                                }
                            });
                        }
                    } else if (shown && utility.getPreferenceBoolean(activity, "Settings", "HideControlOverlay", false)) {
                        // Hiding also needs the HideControlOverlay setting; with it off, shown
                        // stays true and the bars stay up until the loop ends.
                        shown = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideSystemUi();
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
