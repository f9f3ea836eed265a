/*
 * Builds a scrollable navigation drawer from a layout inflated into itself. Plain items and
 * expandable groups are added as children of the itemList LinearLayout. Each is also recorded in
 * itemArray or groupArray, which later drive route lookup and the bulk colour setters. The
 * expandedItem field gives accordion behaviour: clicking a different group's parent collapses the
 * one recorded before, and clicking a plain item built by this class collapses it. selectedItem is
 * set from outside and is read by the setActiveItem colour methods.
 */
package com.q2.q2_ui_components.widgets.q2drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.q2.q2_ui_components.R;

import java.util.ArrayList;
import java.util.List;

public class Q2Drawer extends ScrollView {

    /**
     * Holds the group most recently opened through a parent click. A plain item click collapses it
     * but does not clear it, and clearDrawer leaves it unchanged.
     */
    public Q2DrawerItemGroup expandedItem;
    List<Q2DrawerItemGroup> groupArray = new ArrayList<>();
    ScrollView scrollView;
    public Q2DrawerItem selectedItem;
    List<Q2DrawerItem> itemArray = new ArrayList<>();
    LinearLayout itemList;

    public Q2Drawer(Context context) {
        super(context);
        init(context, null);
    }

    public Q2Drawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Q2Drawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public Q2Drawer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Each constructor ends here. The inflated layout must supply itemList, drawerScrollView and
     * adViewContainer before any add or set method runs; attrs is not read.
     */
    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.q2_drawer, this);
        initComponents(context);
    }

    private void initComponents(Context context) {
        itemList = findViewById(R.id.itemList);
        scrollView = findViewById(R.id.drawerScrollView);
    }

    /**
     * The item is added as is, with no listener wrapping, so clicking it does not collapse an open
     * group.
     */
    public void addDrawerItem(Q2DrawerItem item) {
        itemList.addView(item);
        itemArray.add(item);
    }

    public void addDrawerItem(String iconImg, String badge, String title, String indicator, OnClickListener listener) {
        Q2DrawerItem item = new Q2DrawerItem(getContext());
        item.setIconImg(iconImg);
        item.setBadge(badge);
        item.setTitle(title);
        item.setIndicator(indicator);
        // Collapsing before calling the caller's listener means an open group is closed first. If
        // listener is null, the NullPointerException only appears when the item is clicked.
        item.setOnClickListener((view) -> {
            if(expandedItem != null)
                expandedItem.collapse();
            listener.onClick(view);
        });
        itemList.addView(item);
        itemArray.add(item);
    }

    /**
     * The parent listener is replaced, so any listener the group had before is lost.
     */
    public void addDrawerItemGroup(Q2DrawerItemGroup group) {
        // On the first parent click the group is only recorded, not expanded here. Clicking a
        // different group collapses the old one, records the new one and expands it. Clicking the
        // recorded group again changes nothing in this listener.
        group.setParentOnClickListener((view) -> {
            if(expandedItem == null)
                expandedItem = (Q2DrawerItemGroup) view;
            else if(expandedItem != view) {
                expandedItem.collapse();
                expandedItem = (Q2DrawerItemGroup) view;
                expandedItem.expand();
            }
        });
        itemList.addView(group);
        groupArray.add(group);
    }

    public void addDrawerItemGroup(String parentIcon, String parentBadge, String parentTitle, String parentIndicator, Q2DrawerItem[] children) {
        Q2DrawerItemGroup group = new Q2DrawerItemGroup(getContext());
        group.setParentIcon(parentIcon);
        group.setParentBadge(parentBadge);
        group.setParentTitle(parentTitle);
        group.setParentIndicator(parentIndicator);
        group.setParentOnClickListener((view) -> {
            if(expandedItem == null)
                expandedItem = (Q2DrawerItemGroup) view;
            else if(expandedItem != view) {
                expandedItem.collapse();
                expandedItem = (Q2DrawerItemGroup) view;
                expandedItem.expand();
            }
        });
        // A null children array gives a group with no children, and the children are added in
        // array order.
        if(children != null) {
            for(Q2DrawerItem item : children)
                group.addChildItem(item);
        }
        itemList.addView(group);
        groupArray.add(group);
    }

    /**
     * Remove all drawer items and groups from the widget
     */
    public void clearDrawer() {
        // Only this drawer's tracking lists and views are emptied; selectedItem and expandedItem
        // keep their old references.
        groupArray.clear();
        itemArray.clear();
        itemList.removeAllViews();
    }

    /**
     * Finds a drawer item (or group child item) by the specified route
     * @param route The route to look for
     * @return the matching item, or null if none matches
     */
    public Q2DrawerItem findItemByRoute(String route) {

        // Top-level items are searched before group children, and the first match in add order
        // wins. Items with a null route never match, and a null route argument throws at
        // route.equals.
        for(Q2DrawerItem item : itemArray) {
            if(route.equals(item.getRoute()))
                return item;
        }

        for(Q2DrawerItemGroup group : groupArray) {
            for(Q2DrawerItem item : group.getChildren()) {
                if(route.equals(item.getRoute()))
                    return item;
            }
        }

        return null;
    }

    /**
     * Sets the background color of the selected item
     * @param parentColor The color for parent items
     * @param childColor The color for group child items
     */
    public void setActiveItemBackgroundColor(int parentColor, int childColor) {
        // Nothing happens while no item is selected. Otherwise isChild picks the colour, so a
        // group child uses childColor and a top-level item uses parentColor.
        if(this.selectedItem != null) {
            if(this.selectedItem.isChild())
                this.selectedItem.setBackgroundColor(childColor);
            else
                this.selectedItem.setBackgroundColor(parentColor);
        }
    }

    public void setActiveItemIconColor(int parentColor, int childColor) {
        if(this.selectedItem != null) {
            if(this.selectedItem.isChild())
                this.selectedItem.setIconColor(childColor);
            else
                this.selectedItem.setIconColor(parentColor);
        }
    }

    public void setActiveItemTextColor(int parentColor, int childColor) {
        if(this.selectedItem != null) {
            if(this.selectedItem.isChild())
                this.selectedItem.setTextColor(childColor);
            else
                this.selectedItem.setTextColor(parentColor);
        }
    }

    public void setAdView(View view) {
        RelativeLayout adContainer = findViewById(R.id.adViewContainer);
        // The ad view is given the same LayoutParams object the container uses inside its own
        // parent, then added as the container's child.
        view.setLayoutParams(adContainer.getLayoutParams());
        adContainer.addView(view);
    }

    public void setBadgeColor(int color) {
        // These bulk setters reach top-level items directly and pass the value on to each group,
        // leaving children to the group's own method.
        for(Q2DrawerItem item : itemArray)
            item.setBadgeColor(color);
        for(Q2DrawerItemGroup group : groupArray)
            group.setBadgeColor(color);
    }

    public void setBadgeTextColor(int color) {
        for(Q2DrawerItem item : itemArray)
            item.setBadgeTextColor(color);
        for(Q2DrawerItemGroup group : groupArray)
            group.setBadgeTextColor(color);
    }

    /**
     * Only groups receive children colours, since top-level items have no children.
     */
    public void setChildrenBackgroundColor(int color) {
        for(Q2DrawerItemGroup group : groupArray)
            group.setChildrenBackgroundColor(color);
    }

    public void setChildrenDividerColor(int color) {
        for(Q2DrawerItemGroup group : groupArray)
            group.setChildrenDividerColor(color);
    }

    public void setChildrenTextColor(int color) {
        for(Q2DrawerItemGroup group : groupArray)
            group.setChildrenTextColor(color);
    }

    public void setIconColor(int color) {
        for(Q2DrawerItem item : itemArray)
            item.setIconColor(color);
        for(Q2DrawerItemGroup group : groupArray)
            group.setIconColor(color);
    }

    public void setIndicatorColor(int color) {
        for(Q2DrawerItem item : itemArray)
            item.setIndicatorColor(color);
        for(Q2DrawerItemGroup group : groupArray)
            group.setIndicatorColor(color);
    }

    public void setItemBackgroundColor(int color) {
        for (Q2DrawerItem item : itemArray)
            item.setBackgroundColor(color);
        for(Q2DrawerItemGroup group : groupArray)
            group.setBackgroundColor(color);
    }

    public void setMarginForMenu(int topMargin) {
        LinearLayout menuLayout = findViewById(R.id.itemList);
        // The cast requires itemList's parent to be a RelativeLayout. Left, right and bottom
        // margins are reset to 0, and only the top margin takes the given value.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
        layoutParams.setMargins(0,topMargin,0,0);
        menuLayout.setLayoutParams(layoutParams);
    }

    public void setTextColor(int color) {
        for(Q2DrawerItem item : itemArray)
            item.setTextColor(color);
        for(Q2DrawerItemGroup group : groupArray)
            group.setTextColor(color);
    }
}
