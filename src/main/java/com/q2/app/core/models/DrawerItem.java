/*
 * Represents one node of a navigation drawer menu. It is filled through setters and holds its
 * sub-items as a list of DrawerItem children, so a menu forms a tree. The getters adjust values
 * for display: null short names become empty strings, negative unread counts read as zero, HTML in
 * the label and icon is decoded, and the logoff route gets a localized label.
 * shouldDisplayOnMobileMenu filters items per device type using the device bit flag, navigation
 * type and CSS class. getItemAsJsonString flattens the item's own fields, but not its children,
 * into a JSON object string.
 */
package com.q2.app.core.models;

import android.content.Context;
import android.text.Html;

import com.google.gson.JsonObject;
import com.q2.app.core.R;
import com.q2.q2_ui_components.utils.Device;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class DrawerItem {
    private static final String NAVIGATION_TYPE_SHORT_NAME_MOBILE_THUMB_BAR = "MobileThumbBar";
    private static final String NAVIGATION_TYPE_SHORT_NAME_NAV_LANDING_PAGES = "NavLandingPages";
    private static final String NAVIGATION_TYPE_SHORT_NAME_STANDARD_MENU = "StandardMenu";
    /**
     * Bit masks tested against deviceBitFlag: value 4 allows phones and value 2 allows tablets, so
     * a flag of 6 allows both and a flag of 2 allows tablets only.
     */
    private static final int PHONE_DEVICE_DISPLAY_BIT_FLAG = 4;
    private static final int TABLET_DEVICE_DISPLAY_BIT_FLAG = 2;

    private String displayText;
    private int nodeId;
    private int parentNodeId;
    private String icon;
    private String route;
    private int unreadCount;
    /**
     * Boxed so that null can mean no device restriction; shouldDisplayOnMobileMenu tests the bits
     * only when a value is set.
     */
    private Integer deviceBitFlag;
    private String shortName;
    /**
     * Compared case-insensitively with the thumb bar name, and items of that navigation type are
     * kept off the mobile menu.
     */
    private String navigationTypeShortName;
    private int vendorId;
    /**
     * Holds CSS class names as one string; if it contains the hidden-android-container marker
     * anywhere, the item is hidden from the mobile menu.
     */
    private String cssClass;
    private boolean hasChildren = false;
    private ArrayList<JsonObject> interrupts;
    private ArrayList<DrawerItem> children;

    public DrawerItem() {
    }

    public DrawerItem(String displayText) {
        this.displayText = displayText;
    }

    private boolean isHiddenOnAndroid() {
        // A substring match, so the marker also matches when it appears inside a longer class
        // name.
        return cssClass != null && !cssClass.isEmpty() && cssClass.contains("hidden-android-container");
    }

    private boolean isThumbMenuItem() {
        return navigationTypeShortName != null &&
                navigationTypeShortName.equalsIgnoreCase(NAVIGATION_TYPE_SHORT_NAME_MOBILE_THUMB_BAR);
    }

    public DrawerItem getChild(int index) {
        // Returns null when no children list was set; an out-of-range index on a set list throws
        // IndexOutOfBoundsException from ArrayList.
        return children == null ? null : children.get(index);
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public ArrayList<DrawerItem> getChildren() {
        return children;
    }

    /**
     * Returns the identifier used as this item's content description.
     *
     * @return The short name, else the route, else an empty string
     */
    public String getContentDescId() {
        if (shortName != null && !shortName.isEmpty()) {
            return shortName;
        }

        if (route != null && !route.isEmpty()) {
            return route;
        }

        return "";
    }

    public String getCssClass() {
        return this.cssClass;
    }

    public int getDeviceBitFlag() {
        return this.deviceBitFlag;
    }

    /**
     * Returns the text shown for this item.
     *
     * @return The localized log-off label for the logoff route, otherwise the display text with HTML removed
     */
    public String getDisplayText(Context context) {
        if (route != null && route.equals("logoff")) {
            // The logoff route always uses this string resource, whatever displayText holds.
            return context.getString(R.string._t_sidebar_buttons_button2);
        }
        // Markup is stripped and entities decoded, so "Bill &amp; Pay" becomes "Bill & Pay".
        return Html.fromHtml(displayText).toString();
    }

    public String getIcon() {
        // A null icon becomes an empty string; otherwise each backslash in the stored icon gets a
        // u appended before the HTML decoding.
        return icon == null ?
                "" :
                Html.fromHtml(icon.replace("\\", "\\u")).toString();
    }

    public ArrayList<JsonObject> getInterrupts() {
        return interrupts;
    }

    /**
     * Builds the JSON by plain string concatenation of the getters, so values appear exactly as
     * returned, for example an empty shortName as "" and a null route or cssClass as "null".
     */
    public String getItemAsJsonString(Context context) {
        // Every value is quoted, numbers included, so nodeId 12 is written as "nodeId":"12". A
        // missing device bit flag is written as "null".
        return "{\"displayText\":\"" + getDisplayText(context) + "\"," +
                "\"icon\":\"" + getIcon() + "\"," +
                "\"nodeId\":\"" + getNodeId() + "\"," +
                "\"parentNodeId\":\"" + getParentNodeId() + "\"," +
                "\"unreadCount\":\"" + getUnreadCount() + "\"," +
                "\"route\":\"" + getRoute() + "\"," +
                "\"deviceBitFlag\":\"" + deviceBitFlag + "\"," +
                "\"shortName\":\"" + getShortName() + "\"," +
                "\"navigationTypeShortName\":\"" + getNavigationTypeShortName() + "\"," +
                "\"vendorId\":\"" + getVendorId() + "\"," +
                "\"cssClass\":\"" + getCssClass() + "\"}";
    }

    public String getNavigationTypeShortName() {
        return navigationTypeShortName == null ? "" : navigationTypeShortName;
    }

    public int getNodeId() {
        return nodeId;
    }

    public int getParentNodeId() {
        return parentNodeId;
    }

    public String getRoute() {
        return route;
    }

    public String getShortName() {
        return shortName == null ? "" : shortName;
    }

    public int getUnreadCount() {
        // Negative counts are clamped, so -3 reads as 0 while 5 stays 5.
        return unreadCount >= 0 ? unreadCount : 0;
    }

    public int getVendorId() {
        return vendorId;
    }

    public boolean hasChildren() {
        // Derived from the children list, so it is true only when a non-empty list was set.
        return getChildCount() > 0;
    }

    public void setChildren(ArrayList<DrawerItem> children) {
        // Stores the caller's list itself, so later changes to that list show up in this item.
        this.children = children;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public void setDeviceBitFlag(int deviceBitFlag) {
        this.deviceBitFlag = deviceBitFlag;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInterrupts(ArrayList<JsonObject> interrupts) {
        this.interrupts = interrupts;
    }

    public void setNavigationTypeShortName(String navigationTypeShortName) {
        this.navigationTypeShortName = navigationTypeShortName;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public void setParentNodeId(int parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    /**
     * An item is shown on the mobile menu only if its device bit flag, when set, allows the
     * current device type, and it is neither a thumb bar item nor hidden on Android.
     *
     * @param context Context of calling activity
     * @return true if item should be displayed on mobile menu, false otherwise.
     */
    public boolean shouldDisplayOnMobileMenu(Context context) {
        boolean shouldDisplayOnMobileMenu = true;
        if (Device.isTablet(context)) {
            // Because && binds tighter than ||, the test reads as (flag set and tablet bit
            // missing) or thumb bar item or hidden. With flag 4 on a tablet, 4 & 2 is 0, so the
            // item is hidden, while a null flag passes the first part.
            if (deviceBitFlag != null && (deviceBitFlag & TABLET_DEVICE_DISPLAY_BIT_FLAG) != TABLET_DEVICE_DISPLAY_BIT_FLAG || isThumbMenuItem() ||
                    isHiddenOnAndroid()) {
                shouldDisplayOnMobileMenu = false;
            }
        } else {
            // Same test with the phone bit: flag 6 gives 6 & 4 = 4 and passes, while flag 2 gives
            // 0 and hides the item.
            if (deviceBitFlag != null && (deviceBitFlag & PHONE_DEVICE_DISPLAY_BIT_FLAG) != PHONE_DEVICE_DISPLAY_BIT_FLAG || isThumbMenuItem() ||
                    isHiddenOnAndroid()) {
                shouldDisplayOnMobileMenu = false;
            }
        }
        return shouldDisplayOnMobileMenu;
    }
}
