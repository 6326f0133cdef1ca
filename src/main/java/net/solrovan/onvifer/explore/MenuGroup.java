/*
 * A titled list of MenuItem2. getItems returns the list itself, not a copy, so items added through
 * it become part of the group.
 */
package net.solrovan.onvifer.explore;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the explore list (Device, Media or PTZ) with its items.
 */
public class MenuGroup {
    String title;
    List<MenuItem2> items = new ArrayList<MenuItem2>();

    public MenuGroup(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<MenuItem2> getItems() {
        return items;
    }
}
