package net.solrovan.onvifer;

import android.view.View;

import java.io.File;

/**
 * A configuration's delete button in the manager: removes its file and lists the rest.
 */
class DeleteMultiViewListener implements View.OnClickListener {
    final MultiViewManagetActivity a;
    final File file;

    DeleteMultiViewListener(MultiViewManagetActivity a, File file) {
        this.a = a;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        file.delete();
        a.loadConfigurations();
    }
}
