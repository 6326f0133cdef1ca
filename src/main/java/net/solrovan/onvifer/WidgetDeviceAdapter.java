/*
 * Shows the saved devices as tiles, each an image button with the device name under it. The device
 * list is read once, when the adapter is built. Each button's tag is the device uid, so a click
 * handler can tell which device was picked without knowing its position.
 */
package net.solrovan.onvifer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.onvifer.demo.R;

import java.io.File;
import java.util.List;

/**
 * The saved devices as tiles of the widget configure screen; a tile's click reaches
 * OnviferAppWedgetConfigure.onClick_imageButton through the item layout.
 */
public class WidgetDeviceAdapter extends BaseAdapter {
    private final OnviferAppWedgetConfigure activity;
    private final List<DeviceInfo> devices;

    public WidgetDeviceAdapter(OnviferAppWedgetConfigure activity) {
        this.activity = activity;
        // Read once; devices saved after this point do not appear until a new adapter is built.
        devices = DeviceLookup.loadDevices(activity).listDevices;
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int position) {
        return devices.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list has no recycled row to offer. The tag, image and name are
        // then all set again, because a reused row still shows the previous device.
        View item = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.appwidget_device_item, parent, false);
        DeviceInfo di = devices.get(position);
        ImageButton button = (ImageButton) item.findViewById(R.id.imageButtonDevice);
        button.setTag(di.uid);
        // The tile is the device's last snapshot: for uid "abc" it is "abc.jpg" in the app's
        // private "Snapshot" directory. When no such file exists, the fallback drawable is used.
        File tile = new File(activity.getDir("Snapshot", Context.MODE_PRIVATE), di.uid + ".jpg");
        if (tile.exists())
            button.setImageBitmap(BitmapFactory.decodeFile(tile.getPath()));
        else
            button.setImageResource(R.drawable.ic_launcher_background);
        ((TextView) item.findViewById(R.id.textViewDeviceName)).setText(di.sName);
        return item;
    }
}
