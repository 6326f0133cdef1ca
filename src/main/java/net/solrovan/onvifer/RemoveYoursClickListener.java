package net.solrovan.onvifer;

import android.view.View;

import net.solrovan.android.utility;

/**
 * "Remove yours" on the demo list: removes every entry this install has shared.
 */
class RemoveYoursClickListener implements View.OnClickListener {
    final DemoListActivity a;

    RemoveYoursClickListener(DemoListActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    DemoListTask.request(a, "DELETE", null);
                } catch (Exception ex) {
                    error = ex.getMessage();
                }
                showResult(a, error, "Your shared devices have been removed.");
            }
        }).start();
    }

    /**
     * On the UI thread: tells the outcome of a change to the shared list and, after a success,
     * loads the list again.
     */
    static void showResult(final DemoListActivity a, final String error, final String success) {
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (a.isFinishing())
                    return;
                if (error != null) {
                    utility.showMessage(a, "Sorry, the demo list service could not be reached. Error: " + error);
                    return;
                }
                utility.showMessage(a, success);
                a.bisCancelled = false;
                a.pd.show();
                new DemoListTask(a).execute();
            }
        });
    }
}
