/*
 * Holds three on/off flags for push notification categories, all false by default.
 * PushLocalStorage saves and loads the object as Gson JSON, and equals compares the flags one by
 * one.
 */
package com.app.q2.modules.push.q2_push_service.data.model;

/**
 * Application object for tracking push notification categories.
 */
public class Q2PushCategories {
    /**
     * Gson uses these field names as the stored JSON keys, so renaming a field makes previously
     * saved values read back as false.
     */
    private boolean accountAlertsEnabled;
    private boolean secAlertsEnabled;
    private boolean sacEnabled;

    public Q2PushCategories() {
        this(false, false, false);
    }

    public Q2PushCategories(boolean accountAlertsEnabled, boolean secAlertsEnabled, boolean sacEnabled) {
        this.accountAlertsEnabled = accountAlertsEnabled;
        this.secAlertsEnabled = secAlertsEnabled;
        this.sacEnabled = sacEnabled;
    }

    public boolean isAccountAlertsEnabled() {
        return accountAlertsEnabled;
    }

    public boolean isSacEnabled() {
        return sacEnabled;
    }

    public boolean isSecAlertsEnabled() {
        return secAlertsEnabled;
    }

    /**
     * Two objects are equal when all three flags match; an object of any other type, or null, is
     * never equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;

        if (obj == this) {
            isEqual = true;
        } else {
            if (obj instanceof Q2PushCategories) {
                Q2PushCategories objCategories = (Q2PushCategories) obj;
                isEqual = objCategories.isSacEnabled() == isSacEnabled() &&
                        objCategories.isSecAlertsEnabled() == isSecAlertsEnabled() &&
                        objCategories.isAccountAlertsEnabled() == isAccountAlertsEnabled();
            }
        }

        return isEqual;
    }

    public void setAccountAlertsEnabled(boolean accountAlertsEnabled) {
        this.accountAlertsEnabled = accountAlertsEnabled;
    }

    public void setSacEnabled(boolean sacEnabled) {
        this.sacEnabled = sacEnabled;
    }

    public void setSecAlertsEnabled(boolean secAlertsEnabled) {
        this.secAlertsEnabled = secAlertsEnabled;
    }
}
