/*
 * Each listener is bound to one file when it is built; the reload runs after the delete, so the
 * rebuilt list is made once the file is gone.
 */
package net.solrovan.onvifer;

import android.view.View;

import java.io.File;

/**
 * A configuration's delete button in the manager: removes its file and lists the rest.
 */
class DeleteMultiViewListener implements View.OnClickListener {
    final MultiViewManagetActivity activity;
    final File file;

    DeleteMultiViewListener(MultiViewManagetActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        file.delete();
        activity.loadConfigurations();
    }
}
