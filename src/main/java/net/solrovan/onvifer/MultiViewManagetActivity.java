/*
 * Lists the saved multi-view configurations as table rows. Each configuration is one XML file in a
 * private app directory, and each row has a select button and a delete button. onResume checks the
 * directory every time the screen comes back. When the directory is empty it asks whether to add a
 * configuration; otherwise loadConfigurations clears and rebuilds the table. The add menu item
 * opens NewMultiViewConfigurationActivity, and configurations saved there show up when this screen
 * resumes.
 */
package net.solrovan.onvifer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

import org.simpleframework.xml.core.Persister;

public class MultiViewManagetActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_view_manage);
        findViewById(R.id.textViewNameModel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.textViewTitle)).setText("Multi-view > Select/Manage Configuration");
    }
    /**
     * Each file is parsed inside its own try, so one unreadable file does not stop the others from
     * being listed. The outer catch covers failures in finding the table or listing the directory.
     */
    final void loadConfigurations()
    {
        try {
            TableLayout tl = (TableLayout) findViewById(R.id.tableLayout);
            // Removing the old rows first keeps a second resume from listing each configuration
            // twice.
            tl.removeAllViews();
            tl.setColumnStretchable(0, true);

            File dir = getDir(getString(R.string.multi_view_configurations_dir), MODE_PRIVATE);
            for(File fileConfiguration: dir.listFiles())
            {

                try {
                    MultiViewConfiguration muvi = new Persister().read(MultiViewConfiguration.class, fileConfiguration);
                    Button btnMuvi = new Button(this);
                    btnMuvi.setText(muvi.sName);
                    // The file name, including its .xml extension, is the configuration's
                    // identifier passed to the select listener.
                    String sUID = fileConfiguration.getName();

                    btnMuvi.setOnClickListener(new SelectMultiViewListener(this, sUID));
                    TableRow tr = new TableRow(this);
                    tr.addView(btnMuvi);
                    final ImageButton ibDelete = new ImageButton(this);
                    ibDelete.setImageResource(R.drawable.ic_action_cancel);
                    ibDelete.setOnClickListener(new DeleteMultiViewListener(this, fileConfiguration));
                    tr.addView(ibDelete);
                    tl.addView(tr);
                }
                catch (Exception ex) {
                    // A file that fails to parse is deleted, so the same error is not raised again
                    // on the next resume.
                    fileConfiguration.delete();
                    utility.showMessage(this, "Sorry, an error occurred. Your repport of this error will be greatly appreciated. ");
                    utility.logError(this, "Error in saving new multi-view selection: " + ex.getMessage());

                }

            }



        }
        catch (Exception ex)
        {
            utility.showMessage(this, "Sorry, an error occurred. Your repport of this error will be greatly appreciated. ");

            utility.logError(this, "Error in saving new multi-view selection: " + ex.getMessage());
        }
    }
    @Override
    protected void onResume()
    {

        File dir = getDir(getString(R.string.multi_view_configurations_dir), MODE_PRIVATE);

        // With no files, the table is not rebuilt, and what happens next is left to the dialog's
        // callback.
        if ( dir.listFiles().length == 0)
        {
            //There is no multi-view configurations.
            utility.showConfirmDialog(this, "You do not have any multi-view configurations.  Do you want to add one?",
                    new AddConfigurationCallback(this));
        }
        else {

            loadConfigurations();
        }
        super.onResume();


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_multi_view_select, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.add:
                // This activity stays on the back stack, and its onResume reloads the list when
                // the creation screen closes.
                Intent intent = new Intent(this, NewMultiViewConfigurationActivity.class);
                startActivity(intent);
                break;
            default:
                bReturn = super.onOptionsItemSelected(item);

        }

        return bReturn;

    }
}
