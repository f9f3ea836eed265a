package com.q2.app.core.events.core;

import com.q2.app.core.models.DrawerItem;

import java.util.List;

/**
 * A native menu event: the web app adds its menu items (ADD, parsed with Gson from the menu
 * message), the menu opens or closes, or the user selects an item (SELECTED).
 */
public class DrawerEvent {
    public enum Action {
        ADD,
        SELECTED,
        OPEN,
        CLOSE
    }

    private Action action;
    private List<DrawerItem> drawerItems;

    /**
     * Events built with this constructor carry no items, so getDrawerItems() returns null for
     * them.
     */
    public DrawerEvent(Action action) {
        this.action = action;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show through the event.
     */
    public DrawerEvent(Action action, List<DrawerItem> drawerItems) {
        this.action = action;
        this.drawerItems = drawerItems;
    }

    public Action getAction() {
        return action;
    }

    public List<DrawerItem> getDrawerItems() {
        return drawerItems;
    }
}
