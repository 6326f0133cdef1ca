/*
 * Lists the stored devices in a grid and routes each action to another screen through explicit
 * intents. listDevice is reloaded in onResume and the grid's adapter wraps its list, so a grid
 * position indexes both the adapter and listDevice.listDevices; the tap and context-menu handlers
 * rely on that. intent and open build the intents, adding one string extra only when a key is
 * given.
 */
package net.solrovan.onvifer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.onvifer.demo.R;
import net.solrovan.onvifer.explore.ExploreActivity;

/**
 * The launcher: one tile per stored device, in stored order. A tap plays the device, a long press
 * offers its actions, and the menu opens the add, multi-view and reorder screens.
 */
public class OnviferActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * proVersionKey, sAppId and productSku hold one and the same value.
     */
    public static final String proVersionKey = "net.solrovan.onvifer.key";
    public static final String sAppId = proVersionKey;
    public static final String productSku = proVersionKey;
    public static final int iSnapshotScale = 1;
    ListDevice listDevice;
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvifer);
        gridView = (GridView) findViewById(R.id.gridViewDevices);
        // Shown in place of the grid while the adapter has no devices.
        gridView.setEmptyView(findViewById(R.id.textViewEmpty));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list loaded in the last onResume, which also backs the
                // adapter, so it picks the tapped device; PlayVideoActivity gets the UID under
                // "param".
                open(PlayVideoActivity.class, "param", listDevice.listDevices.get(position).uid);
            }
        });
        // A long press on a tile opens the menu built in onCreateContextMenu, with an
        // AdapterContextMenuInfo that carries the tile's position.
        registerForContextMenu(gridView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so saves, edits and a new order show at once.
        listDevice = DeviceLookup.loadDeviceList(this);
        // A new adapter on each resume, over the freshly loaded list.
        gridView.setAdapter(new ArrayAdapter<DeviceInfo>(this, R.layout.device_tile, listDevice.listDevices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled tiles are reused; both the name and the image are set below on every
                // call, so nothing of the previous device stays.
                View tile = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.device_tile, parent, false);
                DeviceInfo deviceInfo = getItem(position);
                ((TextView) tile.findViewById(R.id.textViewTileName)).setText(deviceInfo.sName);
                // Snapshots are looked up as <uid>.jpg in the private "Snapshot" directory; a
                // missing file, or one decodeFile cannot read, shows the default drawable.
                File file = new File(getDir("Snapshot", MODE_PRIVATE), deviceInfo.uid + ".jpg");
                Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
                ImageView imageView = (ImageView) tile.findViewById(R.id.imageViewTile);
                if (bitmap != null)
                    imageView.setImageBitmap(bitmap);
                else
                    imageView.setImageResource(R.drawable.ic_launcher_background);
                return tile;
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.device_tile_context, menu);
        DeviceInfo deviceInfo = listDevice.listDevices.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        menu.setHeaderTitle(deviceInfo.sName);
        // Explore and Configure media speak ONVIF only.
        boolean onvif = deviceInfo.deviceType == DeviceInfo.DeviceType.ONVIF;
        menu.findItem(R.id.itemExplore).setVisible(onvif);
        menu.findItem(R.id.itemConfigureMedia).setVisible(onvif);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Same position-to-device mapping as the tap handler; each screen below reads its own
        // extra key, "uid" for ExploreActivity and "param" for ConfigureMediaActivity.
        DeviceInfo deviceInfo = listDevice.listDevices.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        int id = item.getItemId();
        if (id == R.id.itemEdit) {
            // RTSP and MJPEG devices have their own forms; every other type, ONVIF included, opens
            // NewActivity. The UID goes under "uid" with mode "edit".
            Class<?> screen = deviceInfo.deviceType == DeviceInfo.DeviceType.RTSP ? NewRTSPActivity.class
                    : deviceInfo.deviceType == DeviceInfo.DeviceType.MJPEG ? NewMJPEGActivity.class : NewActivity.class;
            startActivity(intent(screen, "uid", deviceInfo.uid).putExtra("mode", "edit"));
        } else if (id == R.id.itemExplore) {
            open(ExploreActivity.class, "uid", deviceInfo.uid);
        } else if (id == R.id.itemConfigureMedia) {
            open(ConfigureMediaActivity.class, "param", deviceInfo.uid);
        } else
            return super.onContextItemSelected(item);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_onvifer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // These screens take no extra, so key and value are null.
        if (id == R.id.itemAddDevice)
            open(NewHomeActivity.class, null, null);
        else if (id == R.id.itemMultiView)
            open(MultiViewActivity.class, null, null);
        else if (id == R.id.itemReorder)
            open(ReorderActivity.class, null, null);
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Returns the intent so a caller can add more extras, as the edit action does with "mode"; a
     * null key adds no extra.
     */
    Intent intent(Class<?> screen, String key, String value) {
        Intent intent = new Intent(this, screen);
        if (key != null)
            intent.putExtra(key, value);
        return intent;
    }

    void open(Class<?> screen, String key, String value) {
        startActivity(intent(screen, key, value));
    }
}
