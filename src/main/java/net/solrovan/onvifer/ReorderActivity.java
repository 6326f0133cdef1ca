/*
 * Lets the user reorder the saved devices by dragging, then saves that order. onCreate() turns
 * each stored device into a name and uid map for a drag-and-drop list that shows the name and uses
 * R.id.handler as the drag handle. Save rebuilds the device list by looking up each row's uid in a
 * fresh load, writes it back and closes the page.
 */
package net.solrovan.onvifer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.terlici.dragndroplist.DragNDropListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

public class ReorderActivity extends android.support.v7.app.AppCompatActivity {
    DragNDropListView dragListView;
    com.terlici.dragndroplist.DragNDropSimpleAdapter listAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorder);
        dragListView = (DragNDropListView) findViewById(android.R.id.list);
        // Each row keeps the uid beside the name so the save step can find the full DeviceInfo
        // again; only the name is displayed.
        List<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();
        ListDevice listDevice = DeviceLookup.loadDevices(this);
        for (DeviceInfo deviceInfo:listDevice.listDevices){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", deviceInfo.sName);
            map.put("uid", deviceInfo.uid);
            values.add(map);
            utility.log("Sort", map.get("name"));
        }
        listAdapter = new com.terlici.dragndroplist.DragNDropSimpleAdapter( this, values,
                R.layout.dragndroplist_row, new String[]{"name"}, new int[]{R.id.text},  R.id.handler );
        dragListView.setDragNDropAdapter(listAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reorder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemSave:
                if (listAdapter != null){
                        ListDevice listDeviceResult = new ListDevice();
                        ListDevice listDeviceAll = DeviceLookup.loadDevices(this);
                    // Rows are read in their current on-screen order, which becomes the stored
                    // order. Each entry is the full device from a fresh load, so every field other
                    // than position is kept.
                    for (int index=0; index<dragListView.getCount(); index++) {
                        HashMap<String, String> map = (HashMap<String, String>) listAdapter.getItem(index);
                        listDeviceResult.listDevices.add(DeviceLookup.findDevice(listDeviceAll,map.get("uid") ));
                        utility.log("Sort",map.get("name") );
                    }
                    DeviceLookup.saveDevices(this, listDeviceResult);
                    //We don't need this activity anymore
                    finish();
                }
                break;
            default:
                // Other items are logged and then passed on to the superclass like the save item.
                utility.logMessage(this,"Unhandled item.getItemId():" + item.getItemId() );
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
