/*
 * Backs the explore ExpandableListView with a list of MenuGroup, each holding MenuItem2 entries,
 * shown as titles in the platform's simple list layouts. It is also the child click listener. A
 * tap stores the item's response in the static ExploreActivity.selectedItemData and starts the
 * item's screen with the device uid as "param" and the title as "label". The opened screen reads
 * its data from that field.
 */
package net.solrovan.onvifer.explore;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

/**
 * The groups and items of the explore list. A tap on an item puts its data into
 * ExploreActivity.selectedItemData and opens its screen.
 */
public class ExploreListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
    ExploreActivity activity;
    List<MenuGroup> groups;

    public ExploreListAdapter(ExploreActivity activity, List<MenuGroup> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are positions, so they are not stable; false tells the list not to rely on them.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textView(convertView, parent, android.R.layout.simple_expandable_list_item_1, groups.get(groupPosition).getTitle());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return textView(convertView, parent, android.R.layout.simple_list_item_1, groups.get(groupPosition).getItems().get(childPosition).getTitle());
    }

    /**
     * Shared by group and child views. It inflates only when no recycled view is given, and always
     * rewrites android.R.id.text1, which both layouts contain.
     */
    View textView(View convertView, ViewGroup parent, int layout, String text) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(layout, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Must be true, or the list would not deliver child clicks to onChildClick.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        MenuItem2 item = groups.get(groupPosition).getItems().get(childPosition);
        // Placeholder items have no screen.
        if (item.activityClass == null)
            return true;
        // Set before startActivity because the opened screen reads the field in onCreate; the next
        // tap overwrites it.
        ExploreActivity.selectedItemData = item.data;
        Intent i = new Intent(activity, item.activityClass);
        i.putExtra("param", item.deviceUid);
        i.putExtra("label", item.title);
        activity.startActivity(i);
        // True marks the click as handled, for placeholders too.
        return true;
    }
}
