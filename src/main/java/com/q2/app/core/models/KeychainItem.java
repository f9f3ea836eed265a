package com.q2.app.core.models;

/**
 * A keychain request from the web app: the action ("can", "query", "exists", "delete", "update"),
 * the service it applies to, the PIN and the value to store.
 */
public class KeychainItem {
    /**
     * Read-only, with no setters; a field missing from the request stays null, so check before
     * use.
     */
    private String action;
    private String service;
    private String pin;
    private String value;

    public String getAction() {
        return action;
    }

    public String getService() {
        return service;
    }

    public String getPin() {
        return pin;
    }

    public String getValue() {
        return value;
    }
}
