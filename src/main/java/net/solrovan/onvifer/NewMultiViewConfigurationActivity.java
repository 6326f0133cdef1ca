/*
 * Form for creating a multi-view configuration from a name and row and column spinners. Save reads
 * every existing configuration file to reject a duplicate name. It then writes a new
 * MultiViewConfiguration as XML, with a random UUID as the file name, into the same private
 * directory MultiViewManagetActivity lists, and finishes. Cancel finishes without saving anything.
 */
package net.solrovan.onvifer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.util.UUID;

import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

import org.simpleframework.xml.core.Persister;

public class NewMultiViewConfigurationActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_multi_view_configuration);
        ((Spinner)findViewById(R.id.spinnerRow)).setSelection(1);
        ((Spinner)findViewById(R.id.spinnerColumn)).setSelection(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_new_multi_view_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.save:
                try {
                    String sName = ((EditText)findViewById(R.id.editTextName)).getText().toString();
                    // Only an exactly empty name is replaced; a name made of spaces is kept as
                    // typed.
                    if (sName.isEmpty())
                        sName = "My Configuration";
                    File dir = getDir(getString(R.string.multi_view_configurations_dir), MODE_PRIVATE);
                    boolean bNameExists = false;
                    for (File fileConfiguration : dir.listFiles()) {

                        // Every existing file is parsed, and names are compared exactly and
                        // case-sensitively. A file that fails to parse throws, and the catch below
                        // ends the save, whereas the list screen deletes such a file.
                        MultiViewConfiguration muvi = new Persister().read(MultiViewConfiguration.class, fileConfiguration);
                        if (muvi.sName.equals(sName))
                        {
                            bNameExists = true;
                            break;
                        }
                    }
                    if (bNameExists)
                    {
                        utility.showMessage(this, sName + " already exists.  Please use another name");
                        ((EditText)findViewById(R.id.editTextName)).requestFocus();
                    }
                    else
                    {
                        // Each spinner entry's text is parsed as an integer, so every entry must
                        // be a plain number, such as "2" for two rows.
                        int iRowCount = Integer.parseInt(((Spinner)findViewById(R.id.spinnerRow)).getSelectedItem().toString());
                        int iColumnCount = Integer.parseInt(((Spinner)findViewById(R.id.spinnerColumn)).getSelectedItem().toString());

                        MultiViewConfiguration muvi = new MultiViewConfiguration(sName, iRowCount, iColumnCount);
                        // The file name does not depend on the display name, so names are kept
                        // unique only by the scan above.
                        File fileConfiguration = new File(dir, UUID.randomUUID().toString() + ".xml");
                        Persister serializer = new Persister();
                        serializer.write(muvi, fileConfiguration);

                        // Finishing returns to the previous screen; MultiViewManagetActivity
                        // reloads the directory in its onResume.
                        finish();

                    }
                }
                catch (Exception ex)
                {
                    // Read errors from the duplicate scan and write errors both end up here, and
                    // the form stays open.
                    utility.showMessage(this, "Sorry, an error occurred. Your repport of this error will be greatly appreciated. ");

                    utility.logError(this, "Error in saving new multi-view configuration: " + ex.getMessage());
                }
                break;

            default:
                bReturn = super.onOptionsItemSelected(item);

        }
        return bReturn;

    }
}
