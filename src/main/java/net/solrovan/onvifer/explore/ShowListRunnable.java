/*
 * Installs the explore list's adapter on the UI thread and makes the same adapter the child-click
 * handler.
 */
package net.solrovan.onvifer.explore;

/**
 * Shows the explore list on the UI thread and lets the adapter handle taps on its items.
 */
public class ShowListRunnable implements Runnable {
    ExploreActivity activity;
    ExploreListAdapter adapter;

    public ShowListRunnable(ExploreActivity activity, ExploreListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void run() {
        activity.setListAdapter(adapter);
        activity.getExpandableListView().setOnChildClickListener(adapter);
        // Expands every group so all items are visible at once without the user opening groups.
        for (int i = 0; i < adapter.getGroupCount(); i++)
            activity.getExpandableListView().expandGroup(i);
    }
}
