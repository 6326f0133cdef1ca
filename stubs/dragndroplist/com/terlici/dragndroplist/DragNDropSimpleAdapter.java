// Stands in for com.terlici.dragndroplist.DragNDropSimpleAdapter of the DragNDropList library (not
// served by Maven Central): a SimpleAdapter whose rows carry a drag handle and whose data list
// takes the new order when a row is dropped. Only the members the project calls, plus the drop.
package com.terlici.dragndroplist;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class DragNDropSimpleAdapter extends SimpleAdapter {
    final List<Map<String, ?>> data;
    final int handler;

    @SuppressWarnings("unchecked")
    public DragNDropSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                  String[] from, int[] to, int handler) {
        super(context, data, resource, from, to);
        // SimpleAdapter reads the very list it was given, so moving items here reorders the rows.
        this.data = (List<Map<String, ?>>) data;
        this.handler = handler;
    }

    /** Moves the row at position from to position to. */
    void onItemDrop(int from, int to) {
        if (from == to)
            return;
        data.add(to, data.remove(from));
        notifyDataSetChanged();
    }
}
