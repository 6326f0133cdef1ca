package net.solrovan.onvifer;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

/**
 * The configuration screen for the {@link OnviferAppWidgetProvider OnviferAppWidgetProvider} AppWidget.
 */
public class OnviferAppWedgetConfigure extends Activity {
    /**
     * Stays INVALID until a tile click finds the id in the intent extras.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public OnviferAppWedgetConfigure() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.appwidget_configure);
        GridView gv = (GridView) findViewById(R.id.gridview);
        // The same preference sets the tile size elsewhere in the app. setColumnWidth() treats the
        // value as pixels.
        int deviceTileSize = utility.getIntPreference(this, "preferences", "DEVICE_TILE_SIZE_pixel", 200);
        gv.setColumnWidth(deviceTileSize);
        gv.setAdapter(new WidgetDeviceAdapter(this));
        utility.showMessage(this, "Please select a device.  Keep in mind that widgets are resizable.");
    }

    public void onClick_imageButton(View view) {

        String deviceUid = (String) ((ImageButton) view).getTag();
        // First identify which widget this is for
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        SharedPreferences.Editor editor =
                getSharedPreferences("app_widget_device_uid", MODE_PRIVATE).edit();
        // Tell the app that this selection has been made
        editor.putString(String.valueOf(widgetId), deviceUid);
        // commit() writes synchronously, so the choice is stored before the update service is
        // started.
        editor.commit();
        // Trigger an update process
        OnviferAppWidgetProvider.startWidgetService(this, AppWidgetManager
                .getInstance(this), widgetId);
        // Close this dialog with positive result:
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The host keeps the widget only with RESULT_OK and the widget id. Otherwise the CANCELED
        // result set in onCreate() stands.
        setResult(RESULT_OK, resultValue);
        finish();
    }

}
