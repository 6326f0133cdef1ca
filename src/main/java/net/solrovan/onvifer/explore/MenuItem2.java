/*
 * Plain holder read field by field by ExploreListAdapter. On a tap, data goes to
 * ExploreActivity.selectedItemData, deviceUid to the "param" extra and title to "label". A null
 * activityClass makes the tap do nothing.
 */
package net.solrovan.onvifer.explore;

/**
 * One item of the explore list: its title, the device, the response it shows and the screen that
 * shows it. Data and screen are null for a placeholder item.
 */
public class MenuItem2 {
    String title;
    String deviceUid;
    Object data;
    Class<?> activityClass;

    public MenuItem2(String title, String deviceUid, Object data, Class<?> activityClass) {
        this.title = title;
        this.deviceUid = deviceUid;
        this.data = data;
        this.activityClass = activityClass;
    }

    public String getTitle() {
        return title;
    }
}
