/*
 * When the fullscreen flag is cleared, pushes PlayVideoActivity's overlayHideTime to now plus
 * overlayDelay and shows the system UI.
 */
package net.solrovan.onvifer;

import android.view.View;

/**
 * When the system brings the bars back (a touch on a full-screen window), the control overlay is
 * shown with them; DeviceRefreshRunnable hides it again once its time is up.
 */
class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final PlayVideoActivity activity;

    SystemUiVisibilityListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Changes that keep the fullscreen flag set are ignored, so hiding the bars does not
        // restart the timer.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            activity.overlayHideTime = System.currentTimeMillis() + activity.overlayDelay;
            activity.showSystemUi();
        }
    }
}
