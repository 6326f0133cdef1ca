/*
 * Shows a spinner dialog while a background task retrieves the demo list, and wires up the share
 * and remove buttons. The dialog and the two flags are package-visible fields, so the listener and
 * task objects built here around this activity can reach them.
 */
package net.solrovan.onvifer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.solrovan.onvifer.demo.R;

public class DemoListActivity extends Activity {
    ProgressDialog pd;
    boolean bHasDemoList = false;
    boolean bisCancelled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demolist);

        findViewById(R.id.textViewNameModel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.textViewTitle)).setText("New > Demo");

        // Create a ProgressDialog
        pd = new ProgressDialog(this);

        // Set progress dialog style to spinner
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Back presses and outside touches cannot dismiss the dialog, so the button labelled
        // Cancel is the user's way out while the task runs.
        pd.setCancelable(false);
        pd.setMessage("Retrieving the demo list...");

        pd.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancel", new CancelDialogListener(this));
        pd.show();

        findViewById(R.id.btShareDevice).setOnClickListener(new ShareDeviceClickListener(this));
        findViewById(R.id.btRemoveYours).setOnClickListener(new RemoveYoursClickListener(this));

        // The dialog is already showing when the task starts, so it covers the whole retrieval.
        new DemoListTask(this).execute();
    }
}
