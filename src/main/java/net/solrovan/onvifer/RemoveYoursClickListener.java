/*
 * Sends a DELETE through DemoListTask.request on a new thread and hands the outcome to showResult,
 * which posts to the UI thread. showResult is static, so other changes to the shared list can
 * report and reload the same way.
 */
package net.solrovan.onvifer;

import android.view.View;

import net.solrovan.android.utility;

/**
 * "Remove yours" on the demo list: removes every entry this install has shared.
 */
class RemoveYoursClickListener implements View.OnClickListener {
    final DemoListActivity activity;

    RemoveYoursClickListener(DemoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    DemoListTask.request(activity, "DELETE", null);
                } catch (Exception ex) {
                    // Only the exception's message is passed on.
                    error = ex.getMessage();
                }
                showResult(activity, error, "Your shared devices have been removed.");
            }
        }).start();
    }

    /**
     * On the UI thread: tells the outcome of a change to the shared list and, after a success,
     * loads the list again.
     */
    static void showResult(final DemoListActivity activity, final String error, final String success) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A closing screen gets no message and no reload.
                if (activity.isFinishing())
                    return;
                if (error != null) {
                    utility.showMessage(activity, "Sorry, the demo list service could not be reached. Error: " + error);
                    return;
                }
                utility.showMessage(activity, success);
                // bisCancelled is reset and the dialog shown before the new DemoListTask runs, so
                // the reload starts uncancelled with its progress visible.
                activity.bisCancelled = false;
                activity.pd.show();
                new DemoListTask(activity).execute();
            }
        });
    }
}
