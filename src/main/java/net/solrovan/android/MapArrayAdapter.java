/*
 * Adapts a LinkedHashMap for an Android list. The values become the adapter items, and a parallel
 * list keeps each key at the same position, so a position and its key convert both ways.
 */
package net.solrovan.android;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An ArrayAdapter showing the values of a map in insertion order, keeping the key of each item.
 */
public class MapArrayAdapter<T> extends ArrayAdapter<T> {
    private final List<String> keys;

    public MapArrayAdapter(Context context, int resource, LinkedHashMap<String, T> map) {
        super(context, resource, new ArrayList<T>(map.values()));
        keys = new ArrayList<String>(map.keySet());
    }

    public String getKey(int position) {
        return keys.get(position);
    }

    public int indexOfKey(String key) {
        // Returns -1 when the key is absent.
        return keys.indexOf(key);
    }
}
